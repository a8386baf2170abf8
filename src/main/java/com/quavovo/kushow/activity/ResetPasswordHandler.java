/*
 * Handles the HTTP response of the reset-password request from the password-recovery screen. It
 * shows a loading dialog when the request starts and dismisses it on both success and failure; a
 * true "response_data" marks the reset as done and logs in with the stored mobile number and new
 * password hash, otherwise the server's error message or a generic failure toast is shown.
 */
package com.quavovo.kushow.activity;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class ResetPasswordHandler extends AsyncHttpResponseHandler {
    final FindPasswordActivity activity;

    ResetPasswordHandler(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(this.activity, R.string.reseting_password);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog.dismiss();
        // The body is decoded with the platform default charset before JSON parsing.
        String response = new String(responseBody);
        try {
            JSONObject json = new JSONObject(response);
            String errorString = ResponseParser.getErrorMessage(json);
            ResponseParser.getErrorCode(json);
            boolean success = false;
            // A missing "response_data" key leaves success false, so the error branch runs.
            if (json.has("response_data")) {
                success = json.getBoolean("response_data");
            }
            if (success) {
                // Setting passwordReset makes a later tap on the submit button skip validation and
                // go straight to login with the same credentials.
                this.activity.passwordReset = true;
                MessageToast.showResource(this.activity, R.string.reset_password_success);
                this.activity.loginWithAccount(1, this.activity.mobileNumber, this.activity.newPassword);
            } else if (!TextUtils.isEmpty(errorString)) {
                MessageToast.showText(this.activity, errorString);
            } else {
                MessageToast.showResource(this.activity, R.string.reset_password_fail);
            }
        } catch (Exception e) {
            // A malformed body or a non-boolean "response_data" is only logged, with no toast,
            // after the dialog has already been dismissed.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog.dismiss();
        MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
    }
}
