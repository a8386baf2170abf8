/*
 * Handles the answer to the SMS code request sent by
 * CheckVerificationCodeActivity.requestVerificationCode. A true response_data shows a success
 * toast. A false or missing value, a network failure or an unreadable body shows an error toast,
 * and all but the unreadable body also report a "register_fail" stats event. The countdown started
 * alongside the request keeps running whatever the outcome.
 */
package com.quavovo.kushow.ui.activity.login;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONObject;

class SendCodeResponseHandler extends AsyncHttpResponseHandler {

    final CheckVerificationCodeActivity activity;

    SendCodeResponseHandler(CheckVerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This dialog is dismissed again at the start of both onFailure and onSuccess.
        LoadingDialog.show(activity, R.string.sending);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        LoadingDialog.dismiss();
        // Without a Throwable the send-failure text ends in "-100"; with one it ends in the
        // bracketed status code, for example "(404)".
        String text = HSingApplication.getInstance().getString(R.string.send_http_fail) + "-100";
        if (error != null) {
            text = HSingApplication.getInstance().getString(R.string.send_http_fail) + "(" + statusCode + ")";
        }
        MessageToast.showText(activity, text);
        StatsReporter.reportEvent("register_fail", text);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        LoadingDialog.dismiss();
        String strInfo = new String(responseBytes);
        try {
            JSONObject jsonObject = new JSONObject(strInfo);
            boolean sent = false;
            // A missing response_data counts as not sent. A non-boolean value throws and shows the
            // resend prompt.
            if (jsonObject.has("response_data")) {
                sent = jsonObject.getBoolean("response_data");
            }
            int errorCode = ResponseParser.getErrorCode(jsonObject);
            String errorMessage = ResponseParser.getErrorMessage(jsonObject);
            if (sent) {
                MessageToast.showResource(activity, R.string.send_success);
            } else {
                // Only code 20000 shows the server's own message; other codes show the resend
                // prompt with the code, so 1001 adds "(1001)".
                if (errorCode == 20000) {
                    MessageToast.showText(activity, errorMessage);
                } else {
                    MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.send_fail_please_resend) + "(" + errorCode + ")");
                }
                // The label is the send-code string with the error code appended directly.
                StatsReporter.reportEvent("register_fail", HSingApplication
                        .getInstance().getString(R.string.send_verify_code)
                        + errorCode);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.send_fail_please_resend));
        }
    }
}
