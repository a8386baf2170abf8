/*
 * Receives a UserInfoCache lookup result and copies the user's wallet balance and coin count into
 * the WorkDetailActivity's gift dialog.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache;

class WalletInfoCallback implements UserInfoCache.UserInfoCallback
{
    final WorkDetailActivity activity;

    WalletInfoCallback(WorkDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, Object tag)
    {
        // On failure, a null user or no gift dialog yet, nothing changes and the dialog keeps its
        // earlier values.
        if (success && userInfo != null && activity.giftDialog != null)
        {
            activity.giftDialog.setBalance(userInfo.getWallet().balance);
            activity.giftDialog.setCoin(userInfo.coin);
        }
    }
}
