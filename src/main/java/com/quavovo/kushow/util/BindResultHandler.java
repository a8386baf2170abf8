/*
 * Turns the reply to FacebookApi.bindFacebook into flags on a ResponseEvent and posts that event
 * through EventDispatcher once per reply. A true response_data marks success and saves the
 * Facebook name. Any other parsed reply marks failure and toasts the server's message or the
 * generic bind_fail text. Unparsable JSON sets parseError, and a transport failure sets netInvalid
 * instead.
 */
package com.quavovo.kushow.util;

import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class BindResultHandler extends RequestSender.ResponseHandler {
    final EventDispatcher.ResponseEvent event;
    final String facebookName;

    BindResultHandler(String facebookName, EventDispatcher.ResponseEvent event) {
        this.facebookName = facebookName;
        this.event = event;
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] responseBodyData) {
        String responseString = new String(responseBodyData);
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String errormsg = ResponseParser.getErrorMessage(jsonObject);
            int errorcode = ResponseParser.getErrorCode(jsonObject);
            boolean isSuccess = false;
            if (jsonObject.has("response_data")) {
                isSuccess = jsonObject.getBoolean("response_data");
            }
            if (isSuccess) {
                // Stores the last argument of bindFacebook, the Facebook name.
                AppPreferences.getInstance().setFacebookName("" + facebookName);
                event.success = true;
            } else {
                event.success = false;
                if (!TextUtils.isEmpty(errormsg))
                    MessageToast.showText(HSingApplication.getInstance(), errormsg);
                else
                    MessageToast.showResource(HSingApplication.getInstance(), R.string.bind_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error success keeps whatever the caller set, which is false for events
            // built by FacebookApi.bindFacebook.
            event.parseError = true;
        }
        // Posting sits after the try block so listeners hear about parse errors as well as
        // results.
        EventDispatcher.getInstance().post(event);
    }

    @Override
    public void onFailureData(int statusCode, Header[] headers, byte[] responseBodyData, Throwable error) {
        event.netInvalid = true;
        EventDispatcher.getInstance().post(event);
    }
}
