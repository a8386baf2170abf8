/*
 * Handles the server's reply to the bind request that FacebookBinder.bindFacebook sends, showing a
 * loading dialog when the request starts and dismissing it on either outcome. A reply counts as
 * success only when its JSON holds a true response_data. On success the Facebook name is saved to
 * AppPreferences and the optional callback receives true. Any other reply shows the server's error
 * message, or the generic bind_fail text, and the callback is not called.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BindFacebookHandler extends RequestSender.ResponseHandler {
    final String facebookName;
    final FacebookBinder.BindCallback callback;
    final FacebookBinder binder;
    final Context context;

    /**
     * The facebookName field receives the facebookName argument from FacebookBinder.bindFacebook.
     */
    BindFacebookHandler(FacebookBinder binder, Context context, String facebookName, FacebookBinder.BindCallback callback) {
        this.binder = binder;
        this.context = context;
        this.facebookName = facebookName;
        this.callback = callback;
    }

    @Override
    public void onRequestStart() {
        LoadingDialog.show(context, R.string.binding, true);
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] responseBodyData) {
        LoadingDialog.dismiss();
        // The body is decoded with the platform default charset; a body that is not JSON goes to
        // the catch below, which only prints the stack trace, so no toast appears and no callback
        // is made.
        String responseString = new String(responseBodyData);
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String errormsg = ResponseParser.getErrorMessage(jsonObject);
            int errorcode = ResponseParser.getErrorCode(jsonObject);
            boolean isSuccess = false;
            // A reply without a response_data key leaves isSuccess false and is treated as a
            // failure.
            if (jsonObject.has("response_data"))
                isSuccess = jsonObject.getBoolean("response_data");
            if (isSuccess) {
                MessageToast.showResource(context, R.string.bind_success);
                AppPreferences.getInstance().setFacebookName("" + facebookName);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (!TextUtils.isEmpty(errormsg))
                    MessageToast.showText(HSingApplication.getInstance(), errormsg);
                else
                    MessageToast.showResource(HSingApplication.getInstance(), R.string.bind_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureData(int statusCode, Header[] headers, byte[] responseBodyData, Throwable error) {

        LoadingDialog.dismiss();

        // With a Throwable the toast reads the failure text, an arrow, then the error's
        // toString(); the callback is not told about network failures.
        String str = HSingApplication.getInstance().getString(R.string.bind_fail);
        if (error != null) {
            str = HSingApplication.getInstance().getString(R.string.bind_fail) + " --> " + error.toString();
        }
        MessageToast.showText(context, str);
    }
}
