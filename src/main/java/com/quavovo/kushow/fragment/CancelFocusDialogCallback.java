/*
 * Handles the negative button of the unfollow confirmation dialog: it only cancels the dialog, so
 * follow state and the list stay as they were.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * 关注通讯录的取消取关回调
 */
class CancelFocusDialogCallback implements Callbacks.OnSelectListener {

	final FindContactsFragment contactsFragment;

	CancelFocusDialogCallback(FindContactsFragment fragment) {
		contactsFragment = fragment;
	}

	@Override
	public void onSelect(CustomDialog dialog, int id) {
		dialog.cancel();
	}
}
