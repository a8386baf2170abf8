/*
 * Handles player errors by setting both the current and target state of the video view to -1,
 * hiding its controller and offering the error to the view's error listener.
 */
package com.quavovo.qd.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoErrorListener implements IMediaPlayer.OnErrorListener {
	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	VideoErrorListener(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	public boolean onError(final IMediaPlayer mp, int framework_err, int impl_err) {
		// -1: error
		this.videoView.currentState = -1;
		this.videoView.targetState = -1;

		if (this.videoView.mediaController != null) {
			this.videoView.mediaController.hide();
		}

		if (this.videoView.onErrorListener == null || !this.videoView.onErrorListener.onError(this.videoView.mediaPlayer, framework_err, impl_err)) {
			if (this.videoView.getWindowToken() != null) {
			}
		}

		// True is returned whatever the view's listener answered, telling the player the error was
		// handled.
		return true;
	}
}
