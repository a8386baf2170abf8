package com.quavovo.kushow.filterandrecord.media;

import android.app.Activity;
import android.content.ContentValues;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.util.List;

/**
 * Camera helpers, the int and long byte layout of the .tmp side files (big-endian, so a value
 * written with intToBytes reads back with bytesToInt), and the MediaStore row of a finished video.
 */
public class CameraUtils {

    /**
     * Filled by insertVideoMetadata for the video being written; the recorder adds the size, inserts
     * the row and clears it.
     */
    public static ContentValues contentValues;

    public static void insertVideoMetadata(String path) {
        String name = new File(path).getName();
        contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.TITLE, name);
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.Video.Media.DATA, path);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Reads the first 4 bytes. For example, {0, 0, 1, 4} gives 260.
     */
    public static int bytesToInt(byte[] b) {
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    /**
     * Fills the first 8 bytes of out.
     */
    public static void longToBytesInto(long value, byte[] out) {
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (value >> (56 - 8 * i));
        }
    }

    /**
     * Degrees to pass to Camera.setDisplayOrientation so the preview stands upright on the
     * activity's current rotation; the front camera is mirrored.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static List<Camera.Size> getSupportedPreviewSizes(Camera camera) {
        return camera.getParameters().getSupportedPreviewSizes();
    }
}
