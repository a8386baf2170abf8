/*
 * Turns a single-user HTTP response into a cache update and a callback. On success, response_data
 * is parsed into a UserInfo, stored in UserInfoCache and reported. An error code, unreadable JSON
 * or a failed request each report false with a null user.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.http.RequestSender;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoHandler extends RequestSender.ResponseHandler {
    final UserInfoCache userInfoCache;
    final UserInfoCache.UserInfoCallback callback;
    final Object tag;

    UserInfoHandler(UserInfoCache userInfoCache, UserInfoCache.UserInfoCallback callback, Object tag) {
        this.userInfoCache = userInfoCache;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onSuccessData(int status, Header[] headers, byte[] responseData) {
        // Bytes are decoded with the platform default charset.
        String content = new String(responseData);
        try {
            JSONObject object = new JSONObject(content);
            JSONObject responseStatus = object.getJSONObject("response_status");
            // Any code key in response_status counts as an error, whatever its value.
            if (responseStatus.has("code")) {
                userInfoCache.notifyUserInfo(false, null, callback, tag);
                return;
            }

            JSONObject userObject = object.getJSONObject("response_data");
            UserInfo userInfo = UserInfo.parseFromJson(userObject);
            userInfoCache.updateUserInfo(userInfo);
            userInfoCache.notifyUserInfo(true, userInfo, callback, tag);
        } catch (JSONException e) {
            e.printStackTrace();
            userInfoCache.notifyUserInfo(false, null, callback, tag);
        }
    }

    @Override
    public void onFailureData(int status, Header[] headers, byte[] responseData, Throwable throwable) {
        userInfoCache.notifyUserInfo(false, null, callback, tag);
    }
}
