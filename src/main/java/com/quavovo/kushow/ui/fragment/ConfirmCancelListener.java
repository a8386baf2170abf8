/*
 * Positive-button handler of the unfollow confirmation dialog: closes the dialog, reads the user
 * at the owner's selectedPosition, and starts an async unfocus whose result event is 3202 for type
 * 1 lists and 3201 otherwise, both handled in UserFocusFragment.onEvent.
 */
package com.quavovo.kushow.ui.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmCancelListener implements Callbacks.OnSelectListener {
	final UserFocusFragment owner;

	ConfirmCancelListener(UserFocusFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(CustomDialog dialog, int which) {
		dialog.cancel();

		FocusUser selectedUser = owner.users.get(owner.selectedPosition);

		if (owner.type == 1) {
			RelationManager.getInstance().unfocusAsync(selectedUser.mUid, 3202, owner.uid);
		}else {
			RelationManager.getInstance().unfocusAsync(selectedUser.mUid, 3201, owner.uid);
		}
	}
}
