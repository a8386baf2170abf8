package com.quavovo.kushow.util;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.UserInfoDao;
import com.quavovo.kushow.model.UserInfo;

class SaveUserRunnable implements Runnable {
    final UserInfoCache userManager;
    final UserInfo user;

    SaveUserRunnable(UserInfoCache userManager, UserInfo user) {
        this.userManager = userManager;
        this.user = user;
    }

    @Override
    public void run() {
        UserInfoDao impl = UserInfoDao.getInstance(HSingApplication.getInstance());
        if (impl.hasUser(user.uid)) {
            impl.updateUserInfo(user);
        } else {
            impl.insertUserInfo(user);
        }
    }
}
