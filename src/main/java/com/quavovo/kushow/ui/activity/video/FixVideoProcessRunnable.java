package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.filterandrecord.media.FilterPlayer;

class FixVideoProcessRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoProcessRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// audioName stays null when the relevant music file is null, so no decoded temporary audio
		// is named.
		String audioName = null;

		// Only modes 1 and 2 do anything; any other mode leaves the players untouched.
		switch (activity.mode) {
		case 1:
			activity.prepareOutput();
			// subMode 0 previews and attaches the player. subMode 1 enables encoding and does not
			// attach it. Any other subMode only prepares output.
			if (activity.subMode == 0) {
				audioName = activity.musicFile != null ? "mp3_dec_audio.tmp"
						: null;
				activity.player = new FilterPlayer(activity.sourceFile,
						activity.audioFile, audioName, activity);
				activity.player.start(activity.outVideo, activity.outAudio,
						activity.outMix, activity.outPreview);
				FixVideoActivity.attachPlayer(activity, activity.player);
			} else if (activity.subMode == 1) {
				audioName = activity.effectMusicFile != null ? "mp3_dec_audio.tmp"
						: null;
				activity.player = new FilterPlayer(activity.sourceFile,
						activity.audioFile, audioName, activity);
				activity.player.setEncodeEnabled(true);
				activity.player.start(activity.outVideo, activity.outAudio,
						activity.outMix, activity.outPreview);
			}
			break;

		case 2:
			activity.prepareOutput();
			audioName = activity.musicFile != null ? "mp3_dec_audio.tmp"
					: null;
			// Mode 2 pairs the source with secondaryVideo instead of audioFile and stores the
			// result in secondPlayer.
			activity.secondPlayer = new FilterPlayer(activity.sourceFile,
					activity.secondaryVideo, audioName, activity);
			activity.secondPlayer.start(activity.outVideo, activity.outAudio,
					activity.outMix, activity.outPreview);
			FixVideoActivity.attachPlayer(activity, activity.secondPlayer);
			break;
		}
	}
}
