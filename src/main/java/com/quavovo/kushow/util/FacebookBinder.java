package com.quavovo.kushow.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.http.RequestSender;

/**
 * Binds the user's account to a Facebook account.
 */
public class FacebookBinder {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile FacebookBinder instance;

    public static FacebookBinder getInstance() {
        if (instance == null) {
            synchronized (FacebookBinder.class) {
                if (instance == null) {
                    instance = new FacebookBinder();
                }
            }
        }
        return instance;

    }

    protected FacebookBinder() {
    }

    /**
     * Sends the bind request and leaves the result to the handler. The facebookName argument is
     * the value the handler stores on success.
     */
    public void bindFacebook(Context context, int uid, String token, String facebookUid, String facebookToken, String facebookName, BindCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("fb_id", facebookUid);
        params.put("fb_token", facebookToken);
        params.put("action", "bindFacebook");
        BindFacebookHandler bindFacebookHandler = new BindFacebookHandler(this, context, facebookName, callback);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, bindFacebookHandler, 0);
    }

    public interface BindCallback {
        void onResult(boolean succeeded);
    }
}
