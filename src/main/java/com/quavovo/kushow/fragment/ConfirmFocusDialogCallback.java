/*
 * Handles the positive button of the unfollow confirmation dialog: it takes the contact at the
 * fragment's selectedPosition and asks RelationManager to unfollow that uid, tagging the request
 * 3205 with the position so the fragment's event handler can update that row.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

/**
 * 关注通讯录的确定取关回调
 */
class ConfirmFocusDialogCallback implements Callbacks.OnSelectListener {

	final FindContactsFragment contactsFragment;

	ConfirmFocusDialogCallback(FindContactsFragment fragment) {
		contactsFragment = fragment;
	}

	@Override
	public void onSelect(CustomDialog dialog, int id) {
		// 取消关注
		ContactsUser contacts_user = contactsFragment.contacts.get(contactsFragment.selectedPosition);
		RelationManager.getInstance().unfocusAsync(contacts_user.uid, 3205, contactsFragment.selectedPosition);
	}
}
