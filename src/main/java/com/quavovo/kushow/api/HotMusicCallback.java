package com.quavovo.kushow.api;

import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

class HotMusicCallback implements RequestSender.ResultCallback {

    final DubManager manager;
    final int start;

    HotMusicCallback(DubManager manager, int start) {
        this.manager = manager;
        this.start = start;
    }

    /**
     * Infos is null on a non-200 status, but an empty list when a 200 body fails to parse. Start
     * echoes the requested offset.
     */
    @Override
    public void onResult(int statusCode, String result, int requestId, Object extra) {
        ArrayList<Dub> infos = null;
        if (statusCode == 200) {
            infos = this.manager.parseDubList(result);
        }
        for (DubManager.DubListener listener : manager.listeners) {
            listener.onHotMusicLoaded(start, infos);
        }
    }
}
