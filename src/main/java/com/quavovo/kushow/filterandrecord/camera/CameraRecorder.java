/*
 * Manages one android.hardware.Camera at a time. openCamera releases the current device, opens the
 * requested one, sets up a 640x480 preview with a single callback buffer, attaches the surface and
 * starts the preview. Frames reach the supplied PreviewCallback in that buffer, and the consumer
 * must call requeueBuffer after each frame or delivery stops. The previewing flag guards
 * startPreview and release, so a repeated call does nothing. flashOn is kept apart from the device
 * so applyFlash can apply it again after a reopen, and isBackCamera and switchCamera read cameraId
 * as 0 for back and any other value for front.
 */
package com.quavovo.kushow.filterandrecord.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.MessageToast;

import java.io.IOException;
import java.util.List;

public class CameraRecorder {

	private final String tag = "CameraRecoder";
	private CameraCompat compat;
	private Camera camera;
	private SurfaceHolder holder;

	private byte[] buffer;
	private int previewWidth;
	private int previewHeight;

	private int cameraId;
	private boolean previewing = false;
	private Camera.PreviewCallback callback;
	private Activity activity;
	private boolean flashOn = false;
	private int frameRate = 30;
	/**
	 * Starts true and only reflects the result of the latest Camera.open attempt, so it reads true
	 * before any camera has been opened.
	 */
	public boolean opened = true;

	public CameraRecorder(int cameraId, int frameRate, Camera.PreviewCallback callback) {
		this.callback = callback;
		compat = new CameraCompat(HSingApplication.getInstance());
		this.cameraId = cameraId;
		this.frameRate = frameRate;
	}

	public int getCameraId() {
		return this.cameraId;
	}

	/**
	 * The callback is stored for the next startPreview and also swapped on a live camera. Passing
	 * null stops delivery without stopping the preview.
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		this.callback = callback;

		if (camera != null) {
			this.camera.setPreviewCallbackWithBuffer(callback);
		}
	}

	/**
	 * With buffered callbacks the camera delivers a frame only while a buffer is queued, and there
	 * is only one buffer, so each frame must be handed back here before the next one can arrive.
	 */
	public void requeueBuffer() {
		if (camera != null) {
			camera.addCallbackBuffer(buffer);
		}
	}

	public void triggerAutoFocus() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();

			if (focusModes != null) {
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
					// The null callback means the focus result is ignored. Focus is only requested
					// when auto mode is listed, because autoFocus fails on cameras without it.
					camera.autoFocus(null);
				}
			}
		}
	}

	/**
	 * Torch mode keeps the light on continuously during preview, not just for a still capture.
	 * flashOn only changes while a camera is open.
	 */
	public void toggleFlash() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			if (flashOn == true) {
				flashOn = false;
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			} else {
				flashOn = true;
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}

			camera.setParameters(parameters);
		}
	}

	public void applyFlash() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			if (flashOn == true) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(parameters);
		}
	}

	public boolean isFlashOn() {
		return flashOn;
	}

	public boolean isBackCamera() {
		return cameraId == 0;
	}

	/**
	 * Looks for the first position whose facing is the opposite of the current one and opens it by
	 * that hardware index, while cameraId is set to 0 or 1. If no such camera exists, the current
	 * camera is left as it is.
	 */
	public void switchCamera() {
		int numberOfCameras = compat.getCameraCount();

		CameraCompat.CameraInfoHolder cameraInfo = new CameraCompat.CameraInfoHolder();
		for (int i = 0; i < numberOfCameras; ++i) {
			compat.readCameraInfo(i, cameraInfo);

			if (this.cameraId == 0) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					openCamera(i, holder);
					this.cameraId = 1;
					break;
				}

			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					openCamera(i, holder);
					this.cameraId = 0;
					break;
				}

			}
		}
		// If openCamera already started the preview, previewing is true and this call does
		// nothing.
		startPreview();
	}

	public void openCamera(int cameraId, SurfaceHolder holder) {
		this.holder = holder;

		// The current device is freed before a new one is opened, but release only acts while a
		// preview is running.
		release();

		try {
			camera = Camera.open(cameraId);
			opened = true;
		} catch (Exception e) {
			// On failure camera stays null, so the null checks in the other methods turn later
			// calls into no-ops.
			opened = false;
			MessageToast.showResource(HSingApplication.getInstance(), R.string.camera_not_allow);
			return;
		}

		configureParameters();

		// With a null holder the preview still starts, but it is not shown on any surface.
		if (holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		startPreview();
	}

	private void startPreview() {
		if ((previewing == false) && (camera != null)) {
			previewing = true;
			// The callback and the buffer are attached before startPreview so the first frames
			// already have a buffer to fill.
			camera.setPreviewCallbackWithBuffer(callback);

			updateOrientation();
			camera.addCallbackBuffer(buffer);
			camera.startPreview();
			triggerAutoFocus();
		}
	}

	public void release() {
		if ((previewing == true) && (camera != null)) {
			previewing = false;
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}

	}

	private void updateOrientation() {
		if (camera != null) {
			if (activity != null) {
				camera.setDisplayOrientation(CameraUtils.getCameraDisplayOrientation(activity, cameraId));
			} else {
				// Without an activity to read the display rotation from, a fixed 90 degrees is
				// used, which suits a portrait screen over a landscape-mounted sensor.
				camera.setDisplayOrientation(90);
			}
		}
	}

	private void configureParameters() {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

		parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		parameters.setPreviewFrameRate(frameRate);

		// If 640x480 is not listed, only a stat is reported, and the size fields keep whatever
		// values they already hold.
		if (supportsSize(camera, 640, 480)) {
			previewWidth = 640;
			previewHeight = 480;
		} else {
			StatsReporter.reportStat("exception", "camera parameters : no suitable resolution");
		}
		parameters.setPictureSize(previewWidth, previewHeight);
		parameters.setPreviewSize(previewWidth, previewHeight);
		// One 4:2:0 preview frame takes 1.5 bytes per pixel, so 640*480*3/2 = 460800 bytes.
		buffer = new byte[previewHeight * previewWidth * 3 / 2];

		// A rejected parameter set is reported but not thrown, so the preview still starts with
		// the device defaults.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			StatsReporter.reportStat("exception", "camera parameters set failed");
		}
	}

	/**
	 * Only an exact width and height match counts.
	 */
	private boolean supportsSize(Camera camera, int width, int height) {
		if (camera != null) {
			List<Camera.Size> sizes = CameraUtils.getSupportedPreviewSizes(camera);

			if (sizes != null) {
				for (Camera.Size size : sizes) {
					if ((size.width == width) && (size.height == height)) {
						return true;
					}

				}

			}

		}

		return false;
	}

}
