package com.quavovo.kushow.ui.activity.video;

/**
 * Sets toggleView's activated state to the given flag on the UI thread.
 */
class FixVideoSetActivatedRunnable implements Runnable {
	final FixVideoActivity activity;
	final boolean visible;

	FixVideoSetActivatedRunnable(FixVideoActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void run() {
		activity.muteIcon.setActivated(visible);
	}
}
