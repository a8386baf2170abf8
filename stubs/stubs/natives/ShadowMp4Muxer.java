// Stand-in for the native MP4 writer behind JNI.pack.Mp4Muxer (the app names no library for it),
// as a Robolectric shadow. It writes no MP4 boxes: the file at the given path gets the track
// headers and samples one after another, and the samples written are counted.
package stubs.natives;

import JNI.pack.Mp4Muxer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = Mp4Muxer.class, isInAndroidSdk = false)
public class ShadowMp4Muxer {
    private static OutputStream file;
    public static int videoSamples, audioSamples;
    public static long bytesWritten;

    @Implementation
    public static void createMp4File(String path) {
        closeMp4File();
        videoSamples = audioSamples = 0;
        bytesWritten = 0;
        try {
            file = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(byte[] data, int length) {
        if (file != null && data != null) {
            try {
                file.write(data, 0, length);
                bytesWritten += length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Implementation
    public static void mp4AddH264Track(byte[] config, int length, int width, int height, float frameRate) {
        write(config, length);
    }

    @Implementation
    public static void mp4WriteH264Data(byte[] data, int length, long pts) {
        write(data, length);
        videoSamples++;
    }

    @Implementation
    public static void mp4AddAACTrack(byte[] config, int length) {
        write(config, length);
    }

    @Implementation
    public static void mp4WriteAACData(byte[] data, int length, long pts) {
        write(data, length);
        audioSamples++;
    }

    @Implementation
    public static void closeMp4File() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }

    @Resetter
    public static void reset() {
        closeMp4File();
        videoSamples = audioSamples = 0;
        bytesWritten = 0;
    }
}
