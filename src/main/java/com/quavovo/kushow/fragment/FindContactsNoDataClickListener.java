/*
 * Retry handler for the empty or failed state: each tap runs the fragment's sync again, which
 * shows the loading view until the next result comes back.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

/**
 * 找朋友通讯录列表fragment的重试按钮点击事件
 */
class FindContactsNoDataClickListener implements View.OnClickListener {

    final FindContactsFragment contactsFragment;

    FindContactsNoDataClickListener(FindContactsFragment fragment) {
        contactsFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 点击重试同步通讯录
        contactsFragment.syncAddressBook();
    }
}
