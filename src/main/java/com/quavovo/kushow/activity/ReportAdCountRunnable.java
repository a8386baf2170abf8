/*
 * Reports an ad event for the shown ad to the server as a GET request. The request carries the ad
 * id, the event type given at construction, and the current user's uid and token.
 */
package com.quavovo.kushow.activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

class ReportAdCountRunnable implements Runnable {
    final AdsActivity activity;
    /**
     * Sent as the type parameter; its values are chosen by the caller.
     */
    final int type;

    ReportAdCountRunnable(AdsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        final RequestParams params = new RequestParams();
        params.put("action", "activity.reportAdCount");
        // Numbers become strings by being appended to an empty string.
        params.put("id", "" + activity.ad.id);
        params.put("type", "" + type);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, null, 0, null);
    }
}
