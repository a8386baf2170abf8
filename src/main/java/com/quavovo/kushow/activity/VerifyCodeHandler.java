/*
 * Handles the response of the verification-code check on the password-recovery screen. A loading
 * dialog covers the request and is dismissed on success and failure; a true "response_data" calls
 * updatePassword on the activity, otherwise the server message or a generic code-error toast is
 * shown and a "register_fail" event is reported with the error code.
 */
package com.quavovo.kushow.activity;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class VerifyCodeHandler extends AsyncHttpResponseHandler {
    final FindPasswordActivity activity;

    VerifyCodeHandler(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(this.activity, R.string.verifying);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog.dismiss();
        MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog.dismiss();
        String response = new String(responseBody);
        try {
            JSONObject json = new JSONObject(response);
            String errorString = ResponseParser.getErrorMessage(json);
            boolean success = false;
            int errorCode = ResponseParser.getErrorCode(json);
            // An absent "response_data" counts as failure, so a body carrying only an error status
            // takes the error branch and is still reported.
            if (json.has("response_data")) {
                success = json.getBoolean("response_data");
            }
            if (success) {
                this.activity.updatePassword();
                return;
            }
            if (!TextUtils.isEmpty(errorString)) {
                MessageToast.showText(this.activity, errorString);
            } else {
                MessageToast.showResource(this.activity, R.string.verify_code_error);
            }
            // The event label is the localized check-code text with the error code appended, so
            // code 1002 gives that text followed by "1002".
            StatsReporter.reportEvent("register_fail", HSingApplication.getInstance().getString(R.string.check_verify_code) + errorCode);
        } catch (Exception e) {
            // A body that fails to parse is only logged; no toast or stats event follows.
            e.printStackTrace();
        }
    }
}
