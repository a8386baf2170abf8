/*
 * Handles the reply to a check of the entered verification code on the phone-binding screen. A
 * loading dialog covers the request. A true response_data moves straight on to binding the mobile
 * number. A false or missing value shows a code-error toast, and a network failure shows a
 * connection tip.
 */
package com.quavovo.kushow.activity;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class VerifyCodeResponseHandler extends AsyncHttpResponseHandler {
    final BindPhoneActivity activity;

    VerifyCodeResponseHandler(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(activity, R.string.verifying);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        LoadingDialog.dismiss();
        String noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "-100";
        if (e != null) {
            noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + " --> " + e.toString();
        }
        MessageToast.showText(activity, noNetString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        LoadingDialog.dismiss();
        final String content = new String(response);
        try {
            JSONObject json = new JSONObject(content);
            final String errorMsg = ResponseParser.getErrorMessage(json);
            ResponseParser.getErrorCode(json);
            // Defaults to false, so a reply without response_data is treated as a wrong code.
            boolean data = false;
            if (json.has("response_data")) {
                data = json.getBoolean("response_data");
            }
            if (data) {
                // Binding starts only after the code is confirmed, so the bind reply is handled
                // after this one.
                activity.bindMobile();
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    // The server's message, if any, is appended on a new line; unlike the send and
                    // bind handlers, no error code is shown.
                    MessageToast.showText(activity, activity.getString(R.string.verify_code_error) + "\n" + errorMsg);
                } else {
                    MessageToast.showResource(activity, R.string.verify_code_error);
                }
            }
        } catch (Exception e) {
            // A malformed reply only logs; the dialog has already been dismissed above.
            e.printStackTrace();
        }
    }
}
