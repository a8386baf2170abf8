package com.quavovo.rtmplive.customview;

import JNI.pack.KRoomUserInfo;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    final AudienceList audienceList;
    final KRoomUserInfo userInfo;
    final int position;


    AvatarClickListener(AudienceList audienceList, KRoomUserInfo userInfo, int position) {
        this.audienceList = audienceList;
        this.userInfo = userInfo;
        this.position = position;
    }

    public void onClick(final View view) {
        // Forwards the full users list, plus the user and position captured at construction, to
        // the watcher list.
        audienceList.userAdapter.showWatchers(audienceList.users, userInfo, position);
    }
}
