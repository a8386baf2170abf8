/*
 * Rebuilds the preview player for the current mode: effectMode 1 plays with the selected filter
 * type, effectMode 2 with the effect at effectPath, and any other value changes nothing. Each
 * branch first releases the existing renderers, then creates a FilterPlayer on the surface view
 * and starts it with the activity's video info, timestamp, video and audio files. The new player
 * is stored back on the activity, as filterRenderer or effectRenderer.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.filterandrecord.media.FilterPlayer;

class FixVideoProcessRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoProcessRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Stays null, so the player gets no audio name, when no music or dub path is set.
		String audioName = null;

		switch (activity.effectMode) {
		case 1:
			activity.releaseRenderers();
			if (activity.sourceMode == 0) {
				audioName = activity.musicPath != null ? "mp3_dec_audio.tmp"
						: null;
				activity.filterRenderer = new FilterPlayer(activity.surfaceView,
						activity.currentFilterType, audioName, activity);
				activity.filterRenderer.start(activity.videoInfoFile, activity.timePtsFile,
						activity.videoFile, activity.audioFile);
				activity.applyMuteState(activity.filterRenderer);
			} else if (activity.sourceMode == 1) {
				audioName = activity.dubAudioPath != null ? "mp3_dec_audio.tmp"
						: null;
				activity.filterRenderer = new FilterPlayer(activity.surfaceView,
						activity.currentFilterType, audioName, activity);
				// Only the sourceMode 1 branch sets stop-at-end, and it does not apply the mute
				// state.
				activity.filterRenderer.setStopAtEnd(true);
				activity.filterRenderer.start(activity.videoInfoFile, activity.timePtsFile,
						activity.videoFile, activity.audioFile);
			}
			break;

		case 2:
			activity.releaseRenderers();
			audioName = activity.musicPath != null ? "mp3_dec_audio.tmp"
					: null;
			activity.effectRenderer = new FilterPlayer(activity.surfaceView,
					activity.effectPath, audioName, activity);
			activity.effectRenderer.start(activity.videoInfoFile, activity.timePtsFile,
					activity.videoFile, activity.audioFile);
			activity.applyMuteState(activity.effectRenderer);
			break;
		}
	}
}
