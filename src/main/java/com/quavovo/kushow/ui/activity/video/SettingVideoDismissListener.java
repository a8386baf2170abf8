/*
 * Dialog selection handler for the video settings screen that just cancels the dialog passed to
 * it, for any position.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class SettingVideoDismissListener implements Callbacks.OnSelectListener {
	final SettingVideoActivity activity;

	SettingVideoDismissListener(SettingVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		dialog.cancel();
	}
}
