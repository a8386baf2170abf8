/*
 * Handles the earn button in the wallet: it first posts a 110117 event through the dispatcher for
 * whoever is registered for it, then opens BaseWebViewActivity with the my-task string as its
 * action bar title and ApiUrls.taskUrl as its page. The event is posted before the activity is
 * started.
 */
package com.quavovo.kushow.fragment;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.ApiUrls;

/**
 * 钱包-赚腰包fragment点击按钮事件
 */
class WalletBeanClickListener implements View.OnClickListener {

    final WalletBeanFragment walletFragment;

    WalletBeanClickListener(WalletBeanFragment fragment) {
        walletFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.ResponseEvent response = new EventDispatcher.ResponseEvent(110117);
        EventDispatcher.getInstance().post(response);

        Intent intent = new Intent(walletFragment.getActivity(), BaseWebViewActivity.class);
        intent.putExtra("actionbar_title", walletFragment.getString(R.string.my_task));
        intent.putExtra("base_webview_url", ApiUrls.taskUrl);
        walletFragment.startActivity(intent);
    }
}
