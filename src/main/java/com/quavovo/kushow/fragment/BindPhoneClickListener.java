/*
 * Opens the phone-binding screen for a result, using request code 1, which is the code the
 * contacts fragment's onActivityResult checks before moving on to the address-book step.
 */
package com.quavovo.kushow.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.activity.BindPhoneActivity;
import com.quavovo.kushow.util.ActivityUtil;

/**
 * 关注通讯录fragment的绑定手机按钮点击事件
 */
class BindPhoneClickListener implements View.OnClickListener {

	final FindContactsFragment contactsFragment;

	BindPhoneClickListener(FindContactsFragment fragment) {
		contactsFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// 前往绑定手机界面
		Intent intent = new Intent(contactsFragment.getActivity(), BindPhoneActivity.class);
		ActivityUtil.startFragmentForResult(contactsFragment, intent, 1);

	}
}
