/*
 * Puts the shooting UI into its paused look through pauseRecordUi, restores the start hint text
 * and hides the confirm button.
 */
package com.quavovo.kushow.ui.activity.video;

import android.view.View;

import com.quavovo.kushow.R;

class ShootVideoStopRunnable implements Runnable {
	final ShootVideoActivity activity;

	ShootVideoStopRunnable(ShootVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pauseRecordUi();
		activity.startShootDescText.setText(R.string.shoot_video_start_shoot_desc);
		activity.sureButton.setVisibility(View.INVISIBLE);
	}
}
