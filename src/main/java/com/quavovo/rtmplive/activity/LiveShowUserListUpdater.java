/*
 * Task that refreshes the audience list and room counters from the room connection: the user list,
 * viewer count, ticket count and flower total.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomInfo;
import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a room user update. The users list replaces roomUserList, and null becomes an
 * empty list, so setUsers never gets null.
 */
class LiveShowUserListUpdater implements Runnable {
    final LiveShowActivity activity;
    /**
     * A raw List, stored as given and later assigned directly to roomUserList.
     */
    final List users;

    LiveShowUserListUpdater(LiveShowActivity activity, List list) {
        this.activity = activity;
        this.users = list;
    }

    @Override
    public void run() {
        if (users != null) {
            activity.roomUserList = users;
        } else {
            activity.roomUserList = new ArrayList<>();
        }
        activity.audienceList.setUsers(activity.roomUserList, activity.showerInfo, activity.userRole);

        // The viewer label is the room user count followed by the peopletosee string.
        activity.peopleNumView.setText(KRoomJNI.getUserNum()
            + activity.getResources().getString(R.string.peopletosee));
        // Room info is fetched anew on each run, so the counters show the connection's latest
        // values.
        KRoomInfo info = KRoomJNI.getRoomInfoParsed();
        activity.zhuanNumView.setText(info.getTickets());
        activity.flowerCountView.setText(info.getFlower_all());
    }
}
