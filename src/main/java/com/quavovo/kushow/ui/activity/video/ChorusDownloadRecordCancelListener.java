/*
 * Dialog selection handler that closes the activity's record dialog; it ignores both the dialog
 * passed in and the chosen position.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusDownloadRecordCancelListener implements Callbacks.OnSelectListener {
	final ChorusDownloadActivity activity;

	ChorusDownloadRecordCancelListener(ChorusDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(CustomDialog dialog, int position) {
		activity.recordDialog.dismiss();
	}
}
