package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.http.RequestSender;

/**
 * The star issue list (idol.getIdolList). A failed request reaches parseStarList as an empty
 * reply, which shows the network error and, with no rows yet, the empty view.
 */
class PlayWithStarResponseHandler implements RequestSender.ResultCallback {
    final PlayWitStarActivity activity;

    PlayWithStarResponseHandler(PlayWitStarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String result, int requestCode, Object extra) {
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingView.hide();
        activity.parseStarList(statusCode == 200 && result != null ? result : "");
    }
}
