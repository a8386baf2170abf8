/*
 * Copies each buffering progress report from the player into the video view's
 * currentBufferPercentage, so only the latest percent is kept.
 */
package com.quavovo.qd.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoBufferingListener implements IMediaPlayer.OnBufferingUpdateListener {
	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	VideoBufferingListener(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		this.videoView.currentBufferPercentage = percent;
	}
}
