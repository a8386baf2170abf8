/*
 * Passes render-surface lifecycle events to the owning IjkVideoView by writing its surface fields
 * and driving its player. Each callback first checks that the event comes from the view's current
 * render view. Creation stores the holder and either binds it to an existing player or opens the
 * video. A size change may start playback. Destruction clears the holder and calls
 * releaseWithoutStop.
 */
package com.quavovo.qd.ijk;

import android.util.Log;

class RenderSurfaceCallback implements IRenderView.SurfaceCallback {
	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	RenderSurfaceCallback(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onSurfaceCreated(IRenderView.RenderHolder holder, int width, int height) {
		// Events from any render view other than the current one are logged and dropped, so they
		// never overwrite the view's surface state.
		if (holder.getRenderView() != this.videoView.renderView) {
			Log.e(this.videoView.tag, "onSurfaceCreated: unmatched render callback\n");
			return;
		}

		this.videoView.surfaceHolder = holder;
		if (this.videoView.mediaPlayer != null) {
			this.videoView.bindSurfaceHolder(this.videoView.mediaPlayer, holder);
		} else {
			// Without a player yet, opening the video is started now that a surface holder exists.
			this.videoView.openVideo();
		}
	}

	@Override
	public void onSurfaceChanged(IRenderView.RenderHolder holder, int format, int w, int h) {
		if (holder.getRenderView() != this.videoView.renderView) {
			Log.e(this.videoView.tag, "onSurfaceChanged: unmatched render callback\n");
			return;
		}

		this.videoView.surfaceWidth = w;
		this.videoView.surfaceHeight = h;

		// 3: playing
		boolean isValidState = this.videoView.targetState == 3;
		// Any size passes when the render view needs no resize wait; otherwise the surface must
		// equal the video size, e.g. a 1280x720 video needs a 1280x720 surface.
		boolean hasValidSize = !this.videoView.renderView.shouldWaitForResize() || (this.videoView.videoWidth == w && this.videoView.videoHeight == h);
		if (this.videoView.mediaPlayer != null && isValidState && hasValidSize) {
			// A pending seek position is applied before start so playback resumes there.
			if (this.videoView.seekWhenPrepared != 0) {
				this.videoView.seekTo(this.videoView.seekWhenPrepared);
			}
			this.videoView.start();
		}
	}

	@Override
	public void onSurfaceDestroyed(IRenderView.RenderHolder holder) {
		if (holder.getRenderView() != this.videoView.renderView) {
			Log.e(this.videoView.tag, "onSurfaceDestroyed: unmatched render callback\n");
			return;
		}
		this.videoView.surfaceHolder = null;
		this.videoView.releaseWithoutStop();
	}
}
