/*
 * Positive-button handler for the unfocus confirmation dialog. It closes the dialog and asks
 * RelationManager to unfocus the shown uid with request id 3203, the id whose event makes the
 * fragment reset its focus button.
 */
package com.quavovo.kushow.ui.userspace;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class UnfocusConfirmListener implements Callbacks.OnSelectListener {
	final UserSpaceFragment userSpace;

	UnfocusConfirmListener(UserSpaceFragment userSpaceFragment) {
		userSpace = userSpaceFragment;
	}

	@Override
	public void onSelect(CustomDialog dialog, int index) {
		dialog.cancel();
		RelationManager.getInstance().unfocus(userSpace.uid, 3203);
	}
}
