/*
 * Fills the wallet's two balance labels from loaded user info: the wallet balance goes in the coin
 * label and the user's coin field in the bean label. A failed or null result leaves both labels
 * unchanged.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;

class WalletUserInfoCallback implements UserInfoCache.UserInfoCallback {
    final WalletActivity activity;

    WalletUserInfoCallback(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override // com.quavovo.kushow.util.UserInfoCache.UserInfoCallback
    public void onResult(boolean success, UserInfo userInfo, Object extra) {
        if (success && userInfo != null) {
            this.activity.walletCoinCount.setText(String.valueOf(userInfo.getWallet().getBalance()));
            this.activity.walletBeanCount.setText(String.valueOf(userInfo.coin));
        }
    }
}
