/*
 * Ends playback by setting both the current and target state of the video view to 5 and hiding its
 * media controller if there is one. It then notifies the view's completion listener, passing the
 * view's own player rather than the mp argument.
 */
package com.quavovo.qd.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoCompletionListener implements IMediaPlayer.OnCompletionListener {
	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	VideoCompletionListener(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	public void onCompletion(IMediaPlayer mp) {
		// 5: playback completed
		this.videoView.currentState = 5;
		this.videoView.targetState = 5;

		if (this.videoView.mediaController != null) {
			this.videoView.mediaController.hide();
		}

		if (this.videoView.onCompletionListener != null) {
			this.videoView.onCompletionListener.onCompletion(this.videoView.mediaPlayer);
		}
	}
}
