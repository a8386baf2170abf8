/*
 * Redraws the lyric view, skipping the call while that view is still null.
 */
package com.quavovo.rtmplive.activity;

class InvalidateViewTask implements Runnable {
	final StartShowActivity activity;
	InvalidateViewTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		if (activity.liveLyricView != null) {
			activity.liveLyricView.invalidate();
		}
	}

}
