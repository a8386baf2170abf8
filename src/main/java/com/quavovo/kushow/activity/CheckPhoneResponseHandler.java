/*
 * Handles the reply to a check of whether a phone number is already registered. The uid inside the
 * reply's response data decides the outcome. A non-zero uid means the number is taken, and a toast
 * is shown. A zero or missing uid lets the flow go on, either starting the code countdown or
 * checking the entered code, as chosen by the sendCode flag given at construction.
 */
package com.quavovo.kushow.activity;

import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CheckPhoneResponseHandler extends RequestSender.ResponseHandler {
    final BindPhoneActivity activity;
    /**
     * True starts the verification-code countdown when the number is free; false checks the
     * entered code instead.
     */
    final boolean sendCode;

    CheckPhoneResponseHandler(BindPhoneActivity activity, boolean sendCode) {
        this.activity = activity;
        this.sendCode = sendCode;
    }

    @Override
    public void onRequestStart() {
        LoadingDialog.show(activity, R.string.verifying_phone_number);
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] response) {
        final String content = new String(response);
        LoadingDialog.dismiss();
        try {
            JSONObject json = new JSONObject(content);
            String errorMsg = ResponseParser.getErrorMessage(json);
            ResponseParser.getErrorCode(json);
            // Zero means not registered, and it stays zero when the response data or its uid is
            // missing.
            int exist = 0;
            try {
                final JSONObject responseData = ResponseParser.getResponseData(json);
                if (responseData != null) {
                    exist = responseData.getInt("uid");
                }
            } catch (JSONException e) { }
            if (exist != 0) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    MessageToast.showText(activity, errorMsg);
                } else {
                    MessageToast.showResource(activity, R.string.this_phone_had_registered);
                }
            } else {
                if (sendCode) {
                    activity.startCountdown();
                } else {
                    activity.checkMsgCode();
                }
            }
        } catch (Exception e) {
            // A malformed reply only logs; no toast is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureData(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
        LoadingDialog.dismiss();
        // Uses the check-phone text, suffixed with -100 or with the throwable's text.
        String noNetString = HSingApplication.getInstance().getString(R.string.check_phone_number) + "-100";
        if (throwable != null) {
            noNetString = HSingApplication.getInstance().getString(R.string.check_phone_number) + " --> " + throwable.toString();
        }
        MessageToast.showText(activity, noNetString);
    }
}
