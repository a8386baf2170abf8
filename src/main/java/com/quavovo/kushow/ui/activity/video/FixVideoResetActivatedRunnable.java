/*
 * Runnable that clears the mute icon's activated state, so the icon shows its non-activated look.
 */
package com.quavovo.kushow.ui.activity.video;

class FixVideoResetActivatedRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoResetActivatedRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.muteIcon.setActivated(false);
	}
}
