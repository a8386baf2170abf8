/*
 * Handles the server check of whether a phone number can be registered. A loading dialog is shown
 * when the request starts and hidden on success or failure. A response carrying a non-zero uid
 * means the number is taken, so a toast is shown and a register_fail event is reported. Otherwise
 * the verification dialog opens. Request failures show and report an error built from the
 * check-phone text and an error code.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RegisterPhoneCheckHandler extends RequestSender.ResponseHandler {
    final RegisterActivity activity;

    RegisterPhoneCheckHandler(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onRequestStart() {
        LoadingDialog.show(this.activity, R.string.verifying_phone_number);
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] body) {
        String result = new String(body);
        LoadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(result);
            String errorMessage = ResponseParser.getErrorMessage(json);
            int errorCode = ResponseParser.getErrorCode(json);
            int uid = 0;
            // A missing or non-integer uid leaves uid at 0, which is treated as an unregistered
            // number.
            try {
                JSONObject jsonobj = ResponseParser.getResponseData(json);
                if (jsonobj != null) {
                    uid = jsonobj.getInt("uid");
                }
            } catch (JSONException e) {
            }
            if (uid != 0) {
                // Code 20000 shows the server's own message. Other codes show the
                // already-registered text with the code appended, as in "(20001)".
                if (errorCode == 20000) {
                    MessageToast.showText(this.activity, errorMessage);
                } else {
                    MessageToast.showText(this.activity, this.activity.getString(R.string.this_phone_had_registered) + "(" + errorCode + ")");
                }
                StatsReporter.reportEvent("register_fail", HSingApplication.getInstance().getString(R.string.check_phone_number) + "(" + errorCode + ")");
                return;
            }
            this.activity.showVerificationDialog();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onFailureData(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
        LoadingDialog.dismiss();
        int errorCode = -100;
        String errorMsg = HSingApplication.getInstance().getString(R.string.check_phone_number) + "-100";
        // With no throwable the code stays -100 and is appended without brackets. With one, the
        // status argument is used, so 500 gives "(500)".
        if (arg3 != null) {
            errorCode = arg0;
            errorMsg = HSingApplication.getInstance().getString(R.string.check_phone_number) + "(" + errorCode + ")";
        }
        MessageToast.showText(this.activity, errorMsg);
        StatsReporter.reportEvent("register_fail", errorMsg);
    }
}
