/*
 * Answers camera queries through the platform Camera API from API level 9: the count comes from
 * the system, and each position's facing and mounting orientation are copied into the caller's
 * holder.
 */
package com.quavovo.kushow.filterandrecord.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class CameraApi9Backend implements CameraCompat.CameraBackend {

	@Override
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	@Override
	public void readCameraInfo(int position, CameraCompat.CameraInfoHolder holder) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(position, info);

		holder.facing = info.facing;
		holder.orientation = info.orientation;
	}
}
