/*
 * Negative-button handler for the unfocus confirmation dialog built in UserSpaceFragment; it only
 * cancels the dialog and sends no relation request.
 */
package com.quavovo.kushow.ui.userspace;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CancelDialogListener implements Callbacks.OnSelectListener {
	final UserSpaceFragment userSpace;

	CancelDialogListener(UserSpaceFragment userSpaceFragment) {
		userSpace = userSpaceFragment;
	}

	@Override
	public void onSelect(CustomDialog dialog, int index) {
		dialog.cancel();
	}
}
