/*
 * Handles the tap on the allow-contacts button: it saves the permission, hides the prompt views,
 * then starts the contacts sync through the fragment.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

import com.quavovo.kushow.util.AppPreferences;

/**
 * 关注通讯录fragment的打开通讯录按钮点击事件
 */
class AddressBookClickListener implements View.OnClickListener {

	final FindContactsFragment contactsFragment;

	AddressBookClickListener(FindContactsFragment fragment) {
		contactsFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The flag is saved before anything else, so later visits to the fragment go straight to
		// syncing without showing the prompt.
		AppPreferences.getInstance().setContactsAllowed(true);
		contactsFragment.topTextView.setVisibility(View.GONE);
		contactsFragment.bottomTextView.setVisibility(View.GONE);
		contactsFragment.actionButton.setVisibility(View.GONE);
		contactsFragment.syncAddressBook();
	}
}
