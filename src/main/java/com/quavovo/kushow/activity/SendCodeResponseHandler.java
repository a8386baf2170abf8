/*
 * Handles the reply to a request that sends a verification code to the phone being bound. A
 * loading dialog covers the request, and a true response_data shows a success toast. A network
 * failure, a false result or an unreadable reply cancels the activity's countdown, clears its
 * flag, and re-enables the send button with resend text so the user can try again.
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

class SendCodeResponseHandler extends AsyncHttpResponseHandler {
    final BindPhoneActivity activity;

    SendCodeResponseHandler(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(activity, R.string.sending);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        LoadingDialog.dismiss();
        String noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + "-100";
        if (e != null) {
            noNetString = HSingApplication.getInstance().getString(R.string.net_is_invalid_tip) + " --> " + e.toString();
        }
        MessageToast.showText(activity, noNetString);
        // Stops the running countdown and resets the send button so a new code can be requested.
        activity.mCountdownTask.cancel();
        activity.mCountdown = false;
        activity.mSendMsgCode.setText(activity.getString(R.string.re_send_verify_code));
        activity.mSendMsgCode.setEnabled(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        LoadingDialog.dismiss();
        final String content = new String(response);
        try {
            JSONObject json = new JSONObject(content);
            boolean data = false;
            // A missing response_data is treated as a failed send.
            if (json.has("response_data")) {
                data = json.getBoolean("response_data");
            }
            final int errorCode = ResponseParser.getErrorCode(json);
            final String errorMsg = ResponseParser.getErrorMessage(json);
            if (data) {
                MessageToast.showResource(activity, R.string.send_success);
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    // Example: message "limit" with code 5 shows the resend text, a newline, then
                    // "limit(5)".
                    MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.send_fail_please_resend) + "\n" + errorMsg + "(" + errorCode + ")");
                } else {
                    MessageToast.showText(activity, HSingApplication.getInstance().getString(R.string.send_fail_please_resend) + "(" + errorCode + ")");
                }
                activity.mCountdownTask.cancel();
                activity.mCountdown = false;
                activity.mSendMsgCode.setText(activity.getString(R.string.re_send_verify_code));
                activity.mSendMsgCode.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.mCountdownTask.cancel();
            activity.mCountdown = false;
            activity.mSendMsgCode.setText(activity.getString(R.string.re_send_verify_code));
            activity.mSendMsgCode.setEnabled(true);
        }
    }
}
