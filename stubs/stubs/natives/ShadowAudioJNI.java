// Stand-in for the native library "audio-jni" (System.loadLibrary in JNI.pack.AudioJNI), as a
// Robolectric shadow. Mixing, mono to stereo, resampling and the sound changer (pitch shift) are
// computed from the 16-bit little-endian PCM given. Reverb and the LAME encoder are plain
// stand-ins, and the LAME decoder reads the MP3 frame headers for sample rate and bit rate and
// gives silence of the length the MP3 data lasts.
package stubs.natives;

import JNI.pack.AudioJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = AudioJNI.class, isInAndroidSdk = false)
public class ShadowAudioJNI {
    private static final int[] MPEG1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int WINDOW = 2048;

    // resampler
    private static int rsChannels, rsInRate, rsOutRate;
    private static double rsPos;
    private static short[] rsPrev, rsCarry;
    // sound changer
    private static int scChannels;
    private static float pitch;
    private static float[][] scBuf;
    private static int scWrite;
    private static double scDelay;
    // mp3 decoder
    private static int decSampleRate, decBitRate;
    private static long decRemainder;

    static int sample(byte[] b, int i) {
        return (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
    }

    static void put(byte[] b, int i, long v) {
        int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        b[2 * i] = (byte) s;
        b[2 * i + 1] = (byte) (s >> 8);
    }

    /**
     * dataMix[i] = (data1[i] * ratio1 + data2[i] * ratio2) * ratioMix, rounded and clipped to 16
     * bits, for size samples (dataMix may be data1 or data2). Returns the samples mixed.
     */
    @Implementation
    public static int mixAudio(byte[] data1, float ratio1, byte[] data2, float ratio2, byte[] dataMix,
            float ratioMix, int size) {
        int n = Math.max(0, Math.min(size, Math.min(Math.min(data1.length, data2.length), dataMix.length) / 2));
        for (int i = 0; i < n; i++) {
            put(dataMix, i, Math.round((sample(data1, i) * ratio1 + sample(data2, i) * ratio2) * ratioMix));
        }
        return n;
    }

    /** Each mono sample goes to both channels. Returns the bytes written. */
    @Implementation
    public static int toStereo(byte[] datamono, byte[] datastereo) {
        int n = Math.min(datamono.length / 2, datastereo.length / 4);
        for (int i = 0; i < n; i++) {
            System.arraycopy(datamono, 2 * i, datastereo, 4 * i, 2);
            System.arraycopy(datamono, 2 * i, datastereo, 4 * i + 2, 2);
        }
        return n * 4;
    }

    /** The callers pass (channels, input rate, output rate). */
    @Implementation
    public static int initResample(int channels, int inRate, int outRate) {
        rsChannels = Math.max(1, channels);
        rsInRate = inRate;
        rsOutRate = outRate;
        rsPos = 0;
        rsPrev = new short[rsChannels];
        rsCarry = new short[0];
        return 0;
    }

    /**
     * Linear interpolation, carried over from block to block; all input is used. The bytes
     * written to output go to inRead[0] and are returned.
     */
    @Implementation
    public static int resampleProcess(byte[] input, byte[] output, int[] inRead) {
        int written = 0;
        if (rsInRate > 0 && rsOutRate > 0) {
            int ch = rsChannels, total = rsCarry.length + input.length / 2;
            short[] s = new short[total];
            System.arraycopy(rsCarry, 0, s, 0, rsCarry.length);
            for (int i = rsCarry.length; i < total; i++) {
                s[i] = (short) sample(input, i - rsCarry.length);
            }
            int frames = total / ch, outFrames = 0, maxOut = output.length / (2 * ch);
            double step = (double) rsInRate / rsOutRate;
            while (rsPos < frames - 1 && outFrames < maxOut) {
                int i0 = (int) Math.floor(rsPos);
                double f = rsPos - i0;
                for (int c = 0; c < ch; c++) {
                    int a = i0 < 0 ? rsPrev[c] : s[i0 * ch + c], b = s[(i0 + 1) * ch + c];
                    put(output, outFrames * ch + c, Math.round(a + (b - a) * f));
                }
                outFrames++;
                rsPos += step;
            }
            rsPos -= frames;
            if (frames > 0) {
                System.arraycopy(s, (frames - 1) * ch, rsPrev, 0, ch);
            }
            rsCarry = new short[total - frames * ch];
            System.arraycopy(s, frames * ch, rsCarry, 0, rsCarry.length);
            written = outFrames * ch * 2;
        }
        if (inRead != null && inRead.length > 0) {
            inRead[0] = written;
        }
        return written;
    }

    @Implementation
    public static int releaseResample() {
        rsInRate = rsOutRate = 0;
        return 0;
    }

    /** The callers pass (sample rate, channels). */
    @Implementation
    public static void createSoundChanger(int sampleRate, int channels) {
        scChannels = Math.max(1, channels);
        scBuf = new float[scChannels][WINDOW];
        scWrite = 0;
        scDelay = 0;
    }

    /** Pitch shift in semitones, 0 for none. */
    @Implementation
    public static void setPitch(float semitones) {
        pitch = semitones;
    }

    /**
     * Shifts the pitch of size bytes of rawdata into dstdata, keeping the length: two taps read a
     * delay line at the new speed and cross-fade where they wrap. Returns the bytes written.
     */
    @Implementation
    public static int processSoundChanger(byte[] rawdata, int size, byte[] dstdata) {
        int n = Math.min(size, Math.min(rawdata.length, dstdata.length)) / 2;
        if (pitch == 0 || scBuf == null) {
            System.arraycopy(rawdata, 0, dstdata, 0, n * 2);
            return n * 2;
        }
        int ch = scChannels;
        double rate = Math.pow(2, pitch / 12.0);
        n -= n % ch;
        for (int i = 0; i < n; i += ch) {
            for (int c = 0; c < ch; c++) {
                scBuf[c][scWrite] = sample(rawdata, i + c);
            }
            for (int c = 0; c < ch; c++) {
                put(dstdata, i + c, Math.round(tap(c, scDelay) + tap(c, (scDelay + WINDOW / 2) % WINDOW)));
            }
            scWrite = (scWrite + 1) % WINDOW;
            scDelay = ((scDelay + 1 - rate) % WINDOW + WINDOW) % WINDOW;
        }
        return n * 2;
    }

    /** The delay line of channel c read delay samples back, weighted to fade out at both ends. */
    private static double tap(int c, double delay) {
        double pos = scWrite - delay + WINDOW;
        int i0 = (int) pos;
        double f = pos - i0, a = scBuf[c][i0 % WINDOW], b = scBuf[c][(i0 + 1) % WINDOW];
        double w = Math.sin(Math.PI * delay / WINDOW);
        return (a + (b - a) * f) * w * w;
    }

    @Implementation
    public static void destroySoundChanger() {
        scBuf = null;
    }

    // Reverb: plain stand-in, the voice passes unchanged.
    @Implementation
    public static int initReverb(int type, float wet, int maxLength, int sampleRate) {
        return 0;
    }

    @Implementation
    public static int reverb(byte[] data) {
        return 0;
    }

    @Implementation
    public static int releaseReverb() {
        return 0;
    }

    @Implementation
    public static boolean initLameEncoder(int bufferSize, int sampleRate, int channels) {
        return true;
    }

    @Implementation
    public static int releaseLame() {
        return 0;
    }

    @Implementation
    public static boolean initLameDecoder() {
        decSampleRate = decBitRate = 0;
        decRemainder = 0;
        return true;
    }

    @Implementation
    public static int releaseLameDecoder() {
        return 0;
    }

    /** Returns the size of a leading ID3v2 tag (where the MP3 frames start), else 0. */
    @Implementation
    public static int decodeHeader(byte[] event) {
        if (event.length < 10 || event[0] != 'I' || event[1] != 'D' || event[2] != '3') {
            return 0;
        }
        int size = 10 + ((event[6] & 0x7f) << 21 | (event[7] & 0x7f) << 14 | (event[8] & 0x7f) << 7 | (event[9] & 0x7f));
        return (event[5] & 0x10) != 0 ? size + 10 : size;
    }

    /**
     * Until an MPEG audio layer III frame header is seen, nothing comes out. Then the MP3 bytes
     * give as many bytes of 16-bit stereo silence as they last at the header's bit rate; the
     * count goes to param[0].
     */
    @Implementation
    public static boolean lameDecoding(byte[] mp3_buf, byte[] pcm_buf, int[] param) {
        for (int i = 0; decBitRate == 0 && i + 3 < mp3_buf.length; i++) {
            readFrameHeader(mp3_buf, i);
        }
        int bytes = 0;
        if (decBitRate > 0) {
            long bitsPerSec = decBitRate * 1000L, num = mp3_buf.length * 8L * decSampleRate + decRemainder;
            long frames = Math.min(num / bitsPerSec, pcm_buf.length / 4);
            decRemainder = num - frames * bitsPerSec;
            bytes = (int) frames * 4;
            java.util.Arrays.fill(pcm_buf, 0, bytes, (byte) 0);
        }
        param[0] = bytes;
        return bytes > 0;
    }

    private static void readFrameHeader(byte[] b, int i) {
        int ver = (b[i + 1] >> 3) & 3, layer = (b[i + 1] >> 1) & 3, br = (b[i + 2] >> 4) & 15, sr = (b[i + 2] >> 2) & 3;
        if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0 || ver == 1 || layer != 1 || br == 0 || br == 15 || sr == 3) {
            return;
        }
        decSampleRate = new int[] {44100, 48000, 32000}[sr] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
        decBitRate = (ver == 3 ? MPEG1_L3 : MPEG2_L3)[br];
    }

    /** Kilobits per second, 0 until a frame header was read. */
    @Implementation
    public static int getBitRate() {
        return decBitRate;
    }

    @Implementation
    public static int getSampleRate() {
        return decSampleRate;
    }

    @Resetter
    public static void reset() {
        releaseResample();
        scBuf = null;
        pitch = 0;
        initLameDecoder();
    }
}
