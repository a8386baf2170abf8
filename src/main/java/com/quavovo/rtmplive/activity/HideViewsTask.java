/*
 * Hides the accompaniment time, sound-effect and close texts and the lyric view with GONE, so they
 * free their layout space. It then dismisses the sound-effect dialog.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

class HideViewsTask implements Runnable {
	final StartShowActivity activity;
	HideViewsTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		activity.accompaniedTimeView.setVisibility(View.GONE);
		activity.accompaniedSoundEffectText.setVisibility(View.GONE);
		activity.accompaniedCloseText.setVisibility(View.GONE);
		activity.liveLyricView.setVisibility(View.GONE);
		activity.soundEffectDialog.dismiss();
	}

}
