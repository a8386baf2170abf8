/*
 * Writes one user to the local user table as an upsert: a uid already present gets its row
 * updated, and any other uid gets a new row.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.UserInfoDao;
import com.quavovo.kushow.model.UserInfo;

class SaveUserRunnable implements Runnable {
    final UserInfoCache userInfoCache;
    final UserInfo user;

    SaveUserRunnable(UserInfoCache userInfoCache, UserInfo user) {
        this.userInfoCache = userInfoCache;
        this.user = user;
    }

    @Override
    public void run() {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(HSingApplication.getInstance());
        if (userInfoDao.hasUser(user.uid)) {
            userInfoDao.updateUserInfo(user);
        } else {
            userInfoDao.insertUserInfo(user);
        }
    }
}
