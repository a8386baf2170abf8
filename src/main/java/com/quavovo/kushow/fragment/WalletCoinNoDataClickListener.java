/*
 * Retry handler for the coin list's failed state: it swaps the failed view for the loading view,
 * then asks the host to reload if a host is still attached.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

/**
 * 钱包-金币列表fragment的重试按钮点击事件
 */
class WalletCoinNoDataClickListener implements View.OnClickListener {

    final WalletCoinFragment coinFragment;

    WalletCoinNoDataClickListener(WalletCoinFragment fragment) {
        coinFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        coinFragment.noDataView.hide();
        coinFragment.loadingView.show();
        if (coinFragment.listener != null) {
            coinFragment.listener.onRetry();
        }
    }
}
