/*
 * Static entry points for two server actions, fetching the user's Facebook friends and binding a
 * Facebook account. Each action can run directly or be queued on ExecutorManager's long-running
 * executor through a small Runnable. Neither method returns a result: each creates a
 * ResponseEvent, sends a POST to ApiUrls.indexUrl and leaves the handler to fill in and post the
 * event.
 */
package com.quavovo.kushow.util;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.RequestSender;

public class FacebookApi {

    public static void fetchFriendsInBackground(final String fbToken) {
        ExecutorManager.getInstance().executeLong(new FetchFriendsTask(fbToken));
    }

    public static void fetchFriends(final String fbToken) {
        // success starts false, and only FriendsResponseHandler sets it to true after a good
        // reply.
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(701);
        event.success = false;

        RequestParams params = new RequestParams();
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("action", "GetFriendByFb");
        // Without a token the request carries only uid and action, and the stats event records
        // which of the two variants was sent.
        if (fbToken != null) {
            params.put("fb_token", fbToken);
            StatsReporter.reportEvent("fb_friend", "get fb friend with fb_token");
        } else {
            StatsReporter.reportEvent("fb_friend", "get fb friend");
        }

        FriendsResponseHandler responseHandler = new FriendsResponseHandler(true, event);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, responseHandler, 0);
    }

    public static void bindFacebookInBackground(int uid, String token, String facebookUid, String facebookToken, String facebookName) {
        ExecutorManager.getInstance().executeLong(new BindFacebookTask(uid, token, facebookUid, facebookToken, facebookName));
    }

    public static void bindFacebook(int uid, String token, String facebookUid, String facebookToken, String facebookName) {
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(704);
        event.success = false;

        RequestParams params = new RequestParams();
        // Unlike fetchFriends, the uid and session token come from the caller rather than from the
        // application instance.
        params.put("uid", uid);
        params.put("token", token);
        params.put("fb_id", facebookUid);
        params.put("fb_token", facebookToken);
        params.put("action", "bindFacebook");
        // The facebookName argument goes to the handler and is stored through setFacebookName on
        // success.
        BindResultHandler bindFacebookHandler = new BindResultHandler(facebookName, event);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, bindFacebookHandler, 0);
    }
}
