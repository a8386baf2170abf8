/*
 * Confirm handler for logging out: cancels the confirm dialog, shows a loading dialog with the
 * logging-out text, then starts the asynchronous session logout.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.LoadingDialog;

class SettingVideoLogoutListener implements Callbacks.OnSelectListener {
	final SettingVideoActivity activity;

	SettingVideoLogoutListener(SettingVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		dialog.cancel();

		LoadingDialog.show(activity, R.string.logouting);
		SessionController.logoutAsync();
	}
}
