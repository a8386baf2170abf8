/*
 * Handles the response of the verification-code request on the password-recovery screen, with a
 * loading dialog shown while it runs. On a true "response_data" it toasts and leaves the countdown
 * alone; on an HTTP failure, a false or missing flag, or an unreadable body, it toasts, cancels
 * the countdown task, clears countdownRunning and restores the send-code button's label and
 * enabled state so the user can request again.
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

class SendCodeHandler extends AsyncHttpResponseHandler {
    final FindPasswordActivity activity;

    SendCodeHandler(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingDialog.show(this.activity, R.string.sending);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LoadingDialog.dismiss();
        LoadingDialog.dismiss();
        MessageToast.showResource(this.activity, R.string.send_fail_please_resend);
        // Countdown reset: the task is cancelled and the flag cleared, so PhoneInputWatcher will
        // enable the button again, and the label goes back to the send text.
        this.activity.countdownTask.cancel();
        this.activity.countdownRunning = false;
        this.activity.sendCodeButton.setText(this.activity.getString(R.string.send_verify_code));
        this.activity.sendCodeButton.setEnabled(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        LoadingDialog.dismiss();
        String response = new String(responseBody);
        try {
            boolean success = false;
            JSONObject json = new JSONObject(response);
            if (json.has("response_data")) {
                success = json.getBoolean("response_data");
            }
            ResponseParser.getErrorCode(json);
            String errorString = ResponseParser.getErrorMessage(json);
            if (success) {
                MessageToast.showResource(this.activity, R.string.send_success);
                // Returning here leaves the countdown task and the button state as they were.
                return;
            }
            // The server's message is preferred; the generic resend text is the fallback when it
            // is null or empty.
            if (!TextUtils.isEmpty(errorString)) {
                MessageToast.showText(this.activity, errorString);
            } else {
                MessageToast.showResource(this.activity, R.string.send_fail_please_resend);
            }
            this.activity.countdownTask.cancel();
            this.activity.countdownRunning = false;
            this.activity.sendCodeButton.setText(this.activity.getString(R.string.send_verify_code));
            this.activity.sendCodeButton.setEnabled(true);
        } catch (Exception e) {
            // A parse failure is handled like a failed send, so the button is reset here too.
            e.printStackTrace();
            MessageToast.showResource(this.activity, R.string.send_fail_please_resend);
            this.activity.countdownTask.cancel();
            this.activity.countdownRunning = false;
            this.activity.sendCodeButton.setText(this.activity.getString(R.string.send_verify_code));
            this.activity.sendCodeButton.setEnabled(true);
        }
    }
}
