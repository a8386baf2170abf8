/*
 * Runnable that posts the ad-list action with the current uid and token to the index URL;
 * AdListCallback handles the reply and stores the result in preferences.
 */
package com.quavovo.kushow.task;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

public class AdListFetchTask implements Runnable {

    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "activity.getADList");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, new AdListCallback(this), 0, null);
    }
}
