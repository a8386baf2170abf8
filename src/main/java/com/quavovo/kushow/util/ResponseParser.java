/*
 * Reads the server's JSON envelope, where response_status carries the error code and message and
 * response_data carries the payload as an object or an array. The envelope readers catch JSON
 * errors, print them and return false, -1 or null instead of throwing. parseVideos unwraps
 * response_data, feeds any user list into UserInfoCache and then parses each video into the
 * caller's list and VideoInfoManager.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Success means response_status exists and has no code key; a missing status block or one that
     * is not an object counts as failure.
     */
    public static boolean isSuccess(JSONObject response) {
        try {
            if (response.has("response_status")) {
                JSONObject responseStatus = response.getJSONObject("response_status");
                return !responseStatus.has("code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the code when present, 0 when status exists without a code, and -1 when status is
     * missing or unreadable, e.g. {"response_status":{}} gives 0 and {} gives -1.
     */
    public static int getErrorCode(JSONObject response) {
        try {
            if (response.has("response_status")) {
                JSONObject responseStatus = response.getJSONObject("response_status");
                if (responseStatus.has("code")) {
                    return responseStatus.getInt("code");
                } else {
                    return 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Null when response_status or its error key is absent.
     */
    public static String getErrorMessage(JSONObject response) {
        String message = null;
        try {
            if (response.has("response_status")) {
                JSONObject responseStatus = response.getJSONObject("response_status");
                if (responseStatus.has("error")) {
                    message = responseStatus.getString("error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 返回`response`中的`response_data`，返回的数据为JSONObject
     * @return If any error happens, return null.
     */
    public static JSONObject getResponseData(JSONObject response) {
        // Also null when response_data is an array, because getJSONObject then throws.
        try {
            if (response.has("response_data")) {
                return response.getJSONObject("response_data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回`response`中的`response_data`，返回的数据为JSONArray
     * @return If any error happens, return null.
     */
    public static JSONArray getResponseArray(JSONObject response) {
        // Also null when response_data is an object, because getJSONArray then throws.
        try {
            if (response.has("response_data")) {
                return response.getJSONArray("response_data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Users are cached before videos are parsed; nothing is added when the payload is missing or
     * has no video key, and JSON errors here reach the caller.
     */
    public static void parseVideos(JSONObject data, ArrayList<VideoItem> videos) throws JSONException {
        JSONObject response = getResponseData(data);
        if (response != null && response.has("video")) {
            if (response.has("user")) {
                JSONArray userArray = response.getJSONArray("user");
                parseUsers(userArray);
            }
            JSONArray videoArray = response.getJSONArray("video");
            parseVideoArray(videoArray, videos);
        }
    }

    /**
     * Appends in array order and pushes each item to VideoInfoManager; a null array does nothing,
     * and an element that is not an object throws, leaving items parsed before it already added.
     */
    public static void parseVideoArray(JSONArray videoArray, ArrayList<VideoItem> videos) throws JSONException {
        if (videoArray != null) {
            int length = videoArray.length();
            JSONObject object;
            for (int i = 0; i < length; i++) {
                object = videoArray.getJSONObject(i);
                VideoItem item = VideoItem.parseFromJson(object);
                videos.add(item);
                VideoInfoManager.getInstance().updateVideo(item);
            }
        }
    }

    /**
     * Only updates UserInfoCache; the parsed users are not returned.
     */
    public static void parseUsers(JSONArray userArray) throws JSONException {
        if (userArray != null) {
            int length = userArray.length();
            JSONObject object;
            for (int i = 0; i < length; i++) {
                object = userArray.getJSONObject(i);
                UserInfo user = UserInfo.parseFromJson(object);
                UserInfoCache.getInstance().updateUserInfo(user);
            }
        }
    }

}
