/*
 * Handles the end of player preparation: it marks the video view prepared (state 2), notifies its
 * prepared listener, enables the controller, records the video size and applies any pending seek.
 * It then starts playback if the target state is 3. When the render view must wait for a resize,
 * start is deferred until the surface size matches the video size, which
 * RenderSurfaceCallback.onSurfaceChanged checks again later.
 */
package com.quavovo.qd.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {

	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	VideoPreparedListener(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// 2: prepared
		this.videoView.currentState = 2;

		if (this.videoView.onPreparedListener != null) {
			this.videoView.onPreparedListener.onPrepared(this.videoView.mediaPlayer);
		}

		if (this.videoView.mediaController != null) {
			this.videoView.mediaController.setEnabled(true);
		}

		// Size comes from mp and is stored on the view; the zero check and the surface comparison
		// below depend on it.
		this.videoView.videoWidth = mp.getVideoWidth();
		this.videoView.videoHeight = mp.getVideoHeight();

		int seekToPosition = this.videoView.seekWhenPrepared;
		if (seekToPosition != 0) {
			this.videoView.seekTo(seekToPosition);
		}

		// A zero width or height skips all render view setup and starts at once if playing is the
		// target.
		if (this.videoView.videoWidth != 0 && this.videoView.videoHeight != 0) {
			if (this.videoView.renderView != null) {
				this.videoView.renderView.setVideoSize(this.videoView.videoWidth, this.videoView.videoHeight);
				this.videoView.renderView.setVideoSampleAspectRatio(this.videoView.videoSarNum, this.videoView.videoSarDen);
				if (!this.videoView.renderView.shouldWaitForResize() || (this.videoView.surfaceWidth == this.videoView.videoWidth && this.videoView.surfaceHeight == this.videoView.videoHeight)) {
					// 3: playing
					if (this.videoView.targetState == 3) {
						this.videoView.start();
						if (this.videoView.mediaController != null) {
							this.videoView.mediaController.show();
						}
					} else if (!this.videoView.isPlaying() && (seekToPosition != 0 || this.videoView.getCurrentPosition() > 0)) {
						if (this.videoView.mediaController != null) {
							this.videoView.mediaController.show(0);
						}
					}
				}
			}
		} else if (this.videoView.targetState == 3) {
			this.videoView.start();
		}
	}
}
