/*
 * Parses a user-list response into the caller-supplied list, filling it in place and caching each
 * user on the way. No callback fires, so the caller reads the list afterwards, and a failed
 * request adds nothing.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserListHandler extends RequestSender.ResponseHandler {
    final UserInfoCache userInfoCache;
    final ArrayList users;

    UserListHandler(UserInfoCache userInfoCache, boolean isRunInMainThread, ArrayList users) {
        super(isRunInMainThread);
        this.userInfoCache = userInfoCache;
        this.users = users;
    }

    @Override
    public void onSuccessData(int status, Header[] headers, byte[] responseData) {
        String content = new String(responseData);
        try {
            JSONObject object = new JSONObject(content);
            JSONArray array = object.getJSONArray("response_data");
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for entries that are not objects, so those are
                // skipped instead of failing the whole batch.
                JSONObject arrayItem = array.optJSONObject(i);
                if(arrayItem!=null){
                UserInfo user = UserInfo.parseFromJson(arrayItem);
                userInfoCache.updateUserInfo(user);
                users.add(user);
                }
            }
        } catch (JSONException e) {
            // Users parsed before the error stay in both the list and the cache.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureData(int status, Header[] headers, byte[] responseData, Throwable throwable) {

    }
}
