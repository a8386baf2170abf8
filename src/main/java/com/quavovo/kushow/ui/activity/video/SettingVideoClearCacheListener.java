/*
 * Confirm handler for clearing the cache: cancels the confirm dialog, shows a loading dialog with
 * the clearing text, then starts clearing the works cache asynchronously, so the call returns at
 * once.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.WorksCache;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.LoadingDialog;

class SettingVideoClearCacheListener implements Callbacks.OnSelectListener {
	final SettingVideoActivity activity;

	SettingVideoClearCacheListener(SettingVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		dialog.cancel();

		LoadingDialog.show(activity, R.string.clearing);
		WorksCache.getInstance().clearCacheAsync();
	}
}
