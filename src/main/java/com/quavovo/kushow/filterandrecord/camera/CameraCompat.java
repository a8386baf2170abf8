/*
 * Chooses one camera backend at construction by SDK level: the multi-camera API from level 9 up,
 * or a single-camera legacy fallback below it. Later calls are forwarded to that backend. Callers
 * supply the holder, so one holder can be reused across positions, as the camera switch loop does.
 */
package com.quavovo.kushow.filterandrecord.camera;

import android.content.Context;
import android.os.Build;

public class CameraCompat {

    public static class CameraInfoHolder {
        public int facing;
        public int orientation;
    }

    public interface CameraBackend {

        public abstract int getCameraCount();

        public abstract void readCameraInfo(int position, CameraInfoHolder holder);

    }

    private final CameraBackend backend;

    public CameraCompat(Context context) {
        if (Build.VERSION.SDK_INT >= 9) {
            backend = new CameraApi9Backend();
        } else {
            backend = new LegacyCameraBackend(context);
        }
    }

    public int getCameraCount() {
        return backend.getCameraCount();
    }

    public void readCameraInfo(int position, CameraInfoHolder holder) {
        backend.readCameraInfo(position, holder);
    }

}
