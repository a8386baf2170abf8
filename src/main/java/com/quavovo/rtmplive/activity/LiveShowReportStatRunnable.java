/*
 * Sends the room connection's report content, with room id and uid, as a POST form to the stat
 * endpoint. The response is never read, since no callback is passed.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.RequestSender;

class LiveShowReportStatRunnable implements Runnable {
    final LiveShowActivity activity;

    LiveShowReportStatRunnable(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final RequestParams params = new RequestParams();
        // roomId -1 counts as unset, so the rid field is left out.
        if (activity.roomId != -1)
            params.put("rid", activity.roomId);
        params.put("content", KRoomJNI.getReportContent());
        params.put("uid", HSingApplication.getInstance().getUid());
        RequestSender.sendRequest("http://live.example/index.php?a=rkroom&m=stat", RequestSender.HttpMethod.POST, params,
            null, 0, null, null, 0, null);

    }
}
