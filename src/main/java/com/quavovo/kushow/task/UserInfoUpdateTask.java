/*
 * Sends one UpdateBaseInfo request that changes a single profile field, or several when fieldName
 * is all. It reports through a ResponseEvent with code 401 whose data holds the update type. When
 * response_data is true, the response task applies the change to the cached own user info by
 * update type, posts a separate 402 event and then the 401 result. Network failures set netInvalid
 * and JSON errors set parseError. The constructor values and the result event are shared with the
 * callbacks.
 */
package com.quavovo.kushow.task;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdateTask {

    private UserInfo userInfo;
    private String fieldName;
    private Object value;
    private Object extra;
    private int updateType;
    private ResponseEvent result;

    /**
     * updateType chooses how the reply is applied and fieldName chooses the request key; the
     * caller must pair them, e.g. type 6 with fieldName all and a UserInfo value.
     */
    public UserInfoUpdateTask(int updateType, String fieldName, Object value, Object extra) {
        this.updateType = updateType;
        this.fieldName = fieldName;
        this.value = value;
        this.extra = extra;

        result = new ResponseEvent(401);
        result.success = false;
        result.data = updateType;
    }

    public void send() {
        RequestParams params = new RequestParams();
        params.put("action", "UpdateBaseInfo");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // With all, value must be a UserInfo and four fields are sent; otherwise value's toString
        // goes under fieldName, so value must not be null.
        if (fieldName.equals("all")) {
            userInfo = (UserInfo) value;
            params.put("nick", userInfo.nick);
            params.put("sex", userInfo.sex);
            params.put("zone", userInfo.zoneId);
            params.put("birthday", userInfo.getBirthday());
        } else {
            params.put(fieldName, value.toString());
        }

        // A false return from sendRequest is reported at once as a network failure, and no
        // callback is awaited.
        if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new UserInfoUpdateCallback(), 0)) {
            result.netInvalid = true;
            EventDispatcher.getInstance().post(result);
        }
    }

    private class UserInfoUpdateResponseTask implements Runnable {

        private byte[] body;

        public UserInfoUpdateResponseTask(byte[] body) {
            this.body = body;
        }

        @Override
        public void run() {
            String data = new String(body);
            result.success = false;
            // getBoolean throws JSONException when response_data is missing or not boolean, which
            // becomes parseError; false posts the result with success false.
            try {
                JSONObject response = new JSONObject(data);
                if (response.getBoolean("response_data")) {
                    result.success = true;
                    result.extraInfo = value;

                    UserInfo user = UserInfoCache.getInstance().getMyUserInfo();
                    // Each case expects its own value type: type 2 needs an Integer value, and
                    // types 3 and 5 need a String in extra and value respectively.
                    switch (updateType) {
                        case 1:
                            user.nick = value.toString();
                            result.extraObject = 1;
                            break;
                        case 2:
                            user.sex = (Integer) value;
                            result.extraObject = 2;
                            break;
                        case 3:
                            user.setZone((String) extra);
                            result.extraObject = 3;
                            break;
                        case 4:
                            user.sign = value.toString();
                            result.extraObject = 4;
                            break;
                        case 5:
                            user.setBirthday((String) value);
                            // The constellation is recomputed from the stored birthday so the two
                            // stay in step.
                            user.constellation = user.getConstellationByBirthday(user.getBirthday());
                            result.extraObject = 5;
                            break;
                        case 6:
                            // Copies from the UserInfo captured in send, which is set only when
                            // fieldName was all.
                            user.nick = userInfo.nick;
                            user.sex = userInfo.sex;
                            user.setZone(userInfo.getZone());
                            user.setBirthday(userInfo.getBirthday());
                            result.extraObject = 6;
                            break;
                        // Unknown types still save the unchanged user and report success.
                        default:
                            break;
                    }
                    UserInfoCache.getInstance().updateUserInfo(user);
                    // The 402 event is posted before the 401 result.
                    EventDispatcher.getInstance().post(new ResponseEvent(402));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.parseError = true;
            }
            EventDispatcher.getInstance().post(result);
        }
    }

    public class UserInfoUpdateCallback extends RequestSender.ResponseHandler {

        @Override
        public void onSuccessData(int statusCode, Header[] headers, byte[] body) {
            // Parsing runs on the short pool instead of the callback thread.
            ExecutorManager.getInstance().executeShort(new UserInfoUpdateResponseTask(body));
        }

        @Override
        public void onFailureData(int statusCode, Header[] headers, byte[] body, Throwable error) {
            result.netInvalid = true;
            EventDispatcher.getInstance().post(result);
        }
    }
}
