/*
 * Runnable that sets the mute icon's activated state to the true or false value fixed at
 * construction.
 */
package com.quavovo.kushow.ui.activity.video;

class FixVideoSetActivatedRunnable implements Runnable {
	final FixVideoActivity activity;
	final boolean activated;

	FixVideoSetActivatedRunnable(FixVideoActivity activity, boolean activated) {
		this.activity = activity;
		this.activated = activated;
	}

	@Override
	public void run() {
		activity.muteIcon.setActivated(activated);
	}
}
