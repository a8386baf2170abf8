/*
 * Returns the shooting screen to a paused state when the microphone is refused: toasts the reason,
 * clears recording, shows the camera and exposure buttons, deactivates the record button, sets the
 * resume hint and pauses any recorder.
 */
package com.quavovo.kushow.ui.activity.video;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

class ShootVideoMicDeniedRunnable implements Runnable {
	final ShootVideoActivity activity;

	ShootVideoMicDeniedRunnable(ShootVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MessageToast.showResource(activity,
				R.string.microphone_not_allow);

		activity.recording = false;

		activity.toggleCameraButton.setVisibility(View.VISIBLE);

		activity.banExposureButton.setVisibility(View.VISIBLE);

		activity.recordButton.setActivated(false);

		activity.startShootDescText.setText(R.string.click_resume_record);

		if (activity.recorder != null) {
			activity.recorder.pause();
		}
	}
}
