package JNI.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.natives.ShadowAudioJNI;

/**
 * Mixing as the app calls it: AudioJNI.mixAudio on 16-bit little-endian PCM, with the count in
 * samples, answered by the audio-jni stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "JNI.pack", shadows = ShadowAudioJNI.class)
public class MixAudioTest {

    private static byte[] pcm(int... samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }

    @Test
    public void mixesTwoBuffersSampleBySample() {
        byte[] voice = pcm(1000, -2000, 30000, -32768, 1234);
        byte[] music = pcm(3000, 500, 20000, -10000, 4321);
        byte[] mixed = pcm(0, 0, 0, 0, 7);

        int ret = AudioJNI.mixAudio(voice, 0.5f, music, 1.0f, mixed, 1.0f, 4);

        // 0.5 * voice + music, clipped to 16 bits; the fifth sample is past the count.
        assertArrayEquals(pcm(3500, -500, 32767, -26384, 7), mixed);
        assertEquals(4, ret);
    }

    @Test
    public void mixesInPlaceWithOutputVolume() {
        byte[] accompany = pcm(100, -300, 8000);
        byte[] vocal = pcm(200, 400, -2000);

        // As ChorusAudioPlayer calls it: the mix is written back into the second buffer.
        AudioJNI.mixAudio(accompany, 1.0f, vocal, 1.0f, vocal, 0.5f, 3);

        assertArrayEquals(pcm(150, 50, 3000), vocal);
    }
}
