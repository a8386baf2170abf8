/*
 * Opens UserSpaceActivity from the coin list's uid text with a fixed uid in extra_uid, using the
 * fragment's activity both to build the intent and to start it.
 */
package com.quavovo.kushow.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.ui.activity.UserSpaceActivity;

/**
 * 钱包-金币列表fragment的Uid点击事件
 */
class WalletCoinUidClickListener implements View.OnClickListener {

    final WalletCoinFragment coinFragment;

    WalletCoinUidClickListener(WalletCoinFragment fragment) {
        coinFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 打开 uid 为 10 的用户空间
        Intent intent = new Intent(coinFragment.getActivity(), UserSpaceActivity.class);
        intent.putExtra("extra_uid", 10);
        coinFragment.getActivity().startActivity(intent);
    }
}
