/*
 * Handles the server reply to a mobile-binding request from the phone-binding screen. A loading
 * dialog is shown when the request starts and dismissed on each outcome. A true response_data
 * saves the bound number in preferences, returns RESULT_OK and closes the screen. Anything else
 * shows a failure toast with the server's message and code.
 */
package com.quavovo.kushow.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class BindMobileResponseHandler extends RequestSender.ResponseHandler {
    final BindPhoneActivity activity;

    BindMobileResponseHandler(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestStart() {
        LoadingDialog.show(activity, R.string.verifying_phone_number, true);
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] response) {
        final String content = new String(response);
        LoadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(content);
            // Defaults to false, so a reply without response_data counts as a failed bind.
            boolean data = false;
            if (json.has("response_data")) {
                // getBoolean throws if the value is not a boolean, which drops into the catch
                // below and shows the plain failure toast.
                data = json.getBoolean("response_data");
            }
            final int errorCode = ResponseParser.getErrorCode(json);
            final String errorMsg = ResponseParser.getErrorMessage(json);
            if (data) {
                // Stores mMobileNumber, the country-code-prefixed number that the bind click
                // handler set before the request.
                AppPreferences.getInstance().setBindMobile(activity.mMobileNumber);
                MessageToast.showResource(activity, R.string.bind_success);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    // Example: message "taken" with code 3 shows the bind-failure text, a newline,
                    // then "taken(3)".
                    MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.bind_fail) + "\n" + errorMsg + "(" + errorCode + ")");
                } else {
                    MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.bind_fail) + "(" + errorCode + ")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageToast.showResource(activity, R.string.bind_fail);
        }
    }

    @Override
    public void onFailureData(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
        LoadingDialog.dismiss();
        // With no throwable the tip ends in -100; otherwise the tip is followed by the throwable's
        // text.
        String noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "-100";
        if (throwable != null) {
            noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + " --> " + throwable.toString();
        }
        MessageToast.showText(activity, noNetString);
    }
}
