/*
 * Carries a uid and its callback onto a worker thread for UserInfoCache.fetchUserInfo.
 * fetchUserInfoAsync creates one per lookup and passes a null callback for background refreshes.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.util.UserInfoCache.UserInfoCallback;

class UserInfoLoadRunnable implements Runnable
{
    final UserInfoCache owner;
    final int uid;
    final UserInfoCallback callback;
    final Object callbackArg;

    UserInfoLoadRunnable(UserInfoCache owner, int uid, UserInfoCallback callback, Object callbackArg)
    {
        this.owner = owner;
        this.uid = uid;
        this.callback = callback;
        this.callbackArg = callbackArg;
    }

    public void run()
    {
        owner.fetchUserInfo(uid, callback, callbackArg);
    }
}
