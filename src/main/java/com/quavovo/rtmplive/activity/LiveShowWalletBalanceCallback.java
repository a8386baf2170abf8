/*
 * Puts the wallet balance from a fresh user info lookup into the gift panel.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;

class LiveShowWalletBalanceCallback implements UserInfoCache.UserInfoCallback {
    final LiveShowActivity activity;

    LiveShowWalletBalanceCallback(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, Object param) {
        // Each guard returns quietly: on a failed lookup, on null info, or while giftPanel is not
        // yet created.
        if (!success) {
            return;
        }

        if (userInfo == null) {
            return;
        }

        if (activity.giftPanel == null) {
            return;
        }

        activity.giftPanel.setBalance(userInfo.getWallet().balance);
    }
}
