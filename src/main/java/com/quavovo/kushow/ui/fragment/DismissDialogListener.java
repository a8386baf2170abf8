/*
 * Negative-button handler of the unfollow confirmation dialog; it only cancels the dialog and
 * leaves the list and selection unchanged.
 */
package com.quavovo.kushow.ui.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DismissDialogListener implements Callbacks.OnSelectListener {
	final UserFocusFragment owner;

	DismissDialogListener(UserFocusFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(CustomDialog dialog, int which) {
		dialog.cancel();
	}
}
