package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.view.View;

class ShowerClickListener implements View.OnClickListener {
    final AudienceList audienceList;
    final KRoomUserInfo userInfo;
    final int userRole;


    ShowerClickListener(AudienceList audienceList, KRoomUserInfo userInfo, int userRole) {
        this.audienceList = audienceList;
        this.userInfo = userInfo;
        this.userRole = userRole;
    }

    public void onClick(final View view) {
        // Forwards the full users list, plus the userInfo and userRole captured at construction,
        // to the watcher list.
        audienceList.watcherDialog.showWatchers(audienceList.users, userInfo, userRole);
    }
}
