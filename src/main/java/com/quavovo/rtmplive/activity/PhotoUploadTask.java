/*
 * Sends the activity's uploadFile in a POST request, together with the current user's uid and
 * token and the action name "live.PhotoUpdate". The response is routed to a ShowPicUploadCallback
 * that wraps this task.
 */
package com.quavovo.rtmplive.activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

import java.io.FileNotFoundException;

/**
 * Uploads the newly cropped cover (uploadFile) as the "pic" parameter with a POST request.
 */
class PhotoUploadTask implements Runnable {
    PhotoUploadTask(PrepareLiveShowActivity a) {activity = a;}


    @Override
    public void run() {
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "live.PhotoUpdate");
        try {
            // If the file cannot be opened, the stack trace is printed and the request is still
            // sent.
            params.put("pic", activity.uploadFile);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }

        String paramString = params != null ? params.toString() : "";
        // This string is built on liveUrl, while the request itself goes to indexUrl; it is passed
        // to sendRequest as a separate argument.
        String contentString = ApiUrls.liveUrl + "?" + paramString;

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST,
                params, new ShowPicUploadCallback(this), 0, contentString, null, 60 * 1000);

    }


    /**
     * uploadFile is read when run executes, not at construction, so the activity must set it
     * before the task runs.
     */
    final PrepareLiveShowActivity activity;
}
