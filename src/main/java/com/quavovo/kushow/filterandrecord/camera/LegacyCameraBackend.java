/*
 * Camera backend used below API level 9, where only one camera can be queried. The count is 1 when
 * the system reports a camera feature and 0 otherwise, and every position is described as
 * back-facing at 90 degrees.
 */
package com.quavovo.kushow.filterandrecord.camera;

import android.content.Context;
import android.hardware.Camera;

public class LegacyCameraBackend implements CameraCompat.CameraBackend {

    final Context context;

    public LegacyCameraBackend(Context context) {
        this.context = context;
    }

    @Override
    public int getCameraCount() {
        return hasCameraFeature() ? 1 : 0;
    }

    @Override
    public void readCameraInfo(int position, CameraCompat.CameraInfoHolder holder) {
        holder.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        holder.orientation = 90;
    }

    private boolean hasCameraFeature() {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

}
