/*
 * Retry choice of the disconnect dialog. It closes the dialog, shows the retry_connect_room text,
 * sends message 2 to the looper thread's handler and asks the room connection to join again.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.views.CustomDialog;

class LiveShowRetryConnectListener implements Callbacks.OnSelectListener {
    final LiveShowActivity activity;

    LiveShowRetryConnectListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.disconnectDialog.cancel();

        activity.showError(R.string.retry_connect_room, false);
        // Message 2 is queued before the join request goes out.
        activity.looperThread.handler.sendEmptyMessage(2);

        // Join arguments are the resolved kmgrHost, the uid cast to int, room id, nick, avatar,
        // app token, identity and identity url.
        KRoomJNI.sendJoinRoom(HostResolver.resolveHost(HostResolver.kmgrHost), (int) activity.selfInfo.getUid(), activity.roomId, activity.selfInfo.getNick(),
            activity.selfInfo.getAvatar(), HSingApplication.getInstance().getToken(),
            activity.selfInfo.getPropers().getIdentity(), activity.selfInfo.getPropers().getIdenurl());
    }
}
