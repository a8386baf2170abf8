/*
 * Pushes a playback progress value to the progress bar and, when lyrics are shown, syncs the
 * current lyric line to the filter player's position and redraws.
 */
package com.quavovo.kushow.ui.activity.video;

class FixVideoProgressRunnable implements Runnable {
	final FixVideoActivity activity;
	final int progress;

	FixVideoProgressRunnable(FixVideoActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		activity.progressBar.setProgress(progress);
		if (activity.lyricDrawer != null) {
			if (activity.filterRenderer != null) {
				activity.lyricDrawer.findLineIndex(activity.filterRenderer
						.getPosition());
			}
			activity.lyricView.invalidate();
		}
	}
}
