/*
 * Receives player info events and forwards each one to the video view's own info listener before
 * logging known codes under the view's tag. Only the rotation-change code alters state: it stores
 * the new degree on the view and passes it on to the render view.
 */
package com.quavovo.qd.ijk;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

class VideoInfoListener implements IMediaPlayer.OnInfoListener {
	@SuppressWarnings("WeakerAccess")
	final IjkVideoView videoView;

	VideoInfoListener(final IjkVideoView videoView) {
		this.videoView = videoView;
	}

	public boolean onInfo(final IMediaPlayer mp, int arg1, int arg2) {
		if (this.videoView.onInfoListener != null) {
			// The return value of the view's listener is ignored.
			this.videoView.onInfoListener.onInfo(mp, arg1, arg2);
		}

		// Codes not listed below are neither logged nor acted on.
		switch (arg1) {
			case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				Log.d(this.videoView.tag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
				break;
			case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				Log.d(this.videoView.tag, "MEDIA_INFO_VIDEO_RENDERING_START:");
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(this.videoView.tag, "MEDIA_INFO_BUFFERING_START:");
				break;
			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(this.videoView.tag, "MEDIA_INFO_BUFFERING_END:");
				break;
			case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
				// For this code arg2 carries the bandwidth value, so it is logged with it.
				Log.d(this.videoView.tag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
				break;
			case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				Log.d(this.videoView.tag, "MEDIA_INFO_BAD_INTERLEAVING:");
				break;
			case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				Log.d(this.videoView.tag, "MEDIA_INFO_NOT_SEEKABLE:");
				break;
			case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				Log.d(this.videoView.tag, "MEDIA_INFO_METADATA_UPDATE:");
				break;
			case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
				Log.d(this.videoView.tag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
				break;
			case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
				Log.d(this.videoView.tag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
				break;
			case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
				// The degree is stored on the view even when there is no render view to pass it
				// to.
				this.videoView.videoRotationDegree = arg2;
				Log.d(this.videoView.tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
				if (this.videoView.renderView != null) {
					this.videoView.renderView.setVideoRotation(arg2);
				}
				break;
			case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
				Log.d(this.videoView.tag, "MEDIA_INFO_AUDIO_RENDERING_START:");
				break;
		}

		// Returns true for every code, whether or not it was recognised.
		return true;
	}
}
