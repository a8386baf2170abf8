/*
 * Parses the server reply for the logged-in user's profile requested by
 * UserInfoCache.fetchMyselfInfo. Success needs HTTP 200 and a response_status object without a
 * code key. The response_data object is then parsed, stored through updateUserInfo, and passed to
 * the callback.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.UserInfoCache.UserInfoCallback;
import com.quavovo.kushow.http.RequestSender;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseHandler
        implements RequestSender.ResultCallback
{
    final UserInfoCache owner;
    final UserInfoCallback callback;
    final Object callbackArg;

    UserInfoResponseHandler(UserInfoCache owner, UserInfoCallback callback, Object callbackArg)
    {
        this.owner = owner;
        this.callback = callback;
        this.callbackArg = callbackArg;
    }

    @Override
    public void onResult(int statusCode, String responseString, int resultId, Object arg)
    {
        boolean success = false;
        UserInfo userInfo = null;
        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject responseStatus = jsonObject.getJSONObject("response_status");
            if (statusCode == HttpStatus.SC_OK && !responseStatus.has("code"))
            {
                success = true;
                userInfo = UserInfo.parseFromJson(jsonObject.getJSONObject("response_data"));
                UserInfoCache.getInstance().updateUserInfo(userInfo);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            success = false;
        }
        if (callback != null)
        {
            // The callback runs on the thread that delivers the result; it is not moved to the
            // main thread here.
            callback.onResult(success, userInfo, callbackArg);
        }
    }
}
