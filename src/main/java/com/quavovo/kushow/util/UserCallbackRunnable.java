/*
 * Holds a finished user lookup, with its success flag, user and caller tag, so the callback's
 * onResult can run later on whatever thread this runnable is posted to.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.model.UserInfo;

class UserCallbackRunnable implements Runnable {
    final UserInfoCache userInfoCache;
    final UserInfoCache.UserInfoCallback callback;
    final boolean success;
    final UserInfo user;
    final Object tag;

    UserCallbackRunnable(UserInfoCache userInfoCache, UserInfoCache.UserInfoCallback callback, boolean success, UserInfo user, Object tag) {
        this.userInfoCache = userInfoCache;
        this.callback = callback;
        this.success = success;
        this.user = user;
        this.tag = tag;
    }

    @Override
    public void run() {
        callback.onResult(success, user, tag);
    }
}
