/*
 * Exit confirmation for the shooting screen: cancels the dialog, clears needFix, stops and drops
 * the recorder if one exists, then finishes the activity.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ShootVideoExitListener implements Callbacks.OnSelectListener {
	final ShootVideoActivity activity;

	ShootVideoExitListener(ShootVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		dialog.cancel();

		activity.needFix = false;
		if (activity.recorder != null) {
			activity.recorder.stop();
			// Nulled so later code finds no recorder to stop again.
			activity.recorder = null;
		}
		activity.finish();
	}
}
