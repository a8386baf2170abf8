/*
 * Handles the server's reply to the phone bind request for BindPhoneActivity2. It reads that
 * screen's countryCode and phoneNumber fields and shows the boundDialog and recheckDialog the
 * screen prepared, so these must be set before the request is sent.
 */
package com.quavovo.kushow.activity;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.rtmplive.model.ResponseStateBean;

/**
 * Result of bindMobileByAccountKit. Success stores the bound number and closes the screen; 401 (the
 * number is bound already) and 403 (the phone check is not valid) open their prepared dialogs.
 */
class BindPhoneResponseHandler implements RequestSender.ResultCallback {
    final BindPhoneActivity2 activity;

    BindPhoneResponseHandler(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String result, int method, Object extra) {
        // A reply that arrives after the screen has closed is dropped, so no dialog or toast
        // appears on a finishing activity.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        LoadingDialog.dismiss();
        // Any status other than 200 is reported as a network problem, without reading the body.
        if (statusCode != 200) {
            MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
            return;
        }
        // The body is a JSON object. Its response_status field is read as text and parsed a second
        // time into ResponseStateBean.
        ResponseStateBean state = JSON.parseObject(JSONObject.parseObject(result).getString("response_status"), ResponseStateBean.class);
        // An absent or empty error means success.
        if (state.getError() == null || state.getError().equals("")) {
            // Stored as "+<code>-<number>", e.g. country code 886 and number 912345678 give
            // "+886-912345678".
            AppPreferences.getInstance().setBindMobile("+" + this.activity.countryCode + "-" + this.activity.phoneNumber);
            MessageToast.showResource(this.activity, R.string.bind_success);
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
            return;
        }
        switch (state.getCode()) {
            case 401:
                this.activity.boundDialog.show();
                return;
            case 403:
                this.activity.recheckDialog.show();
                return;
            default:
                // Any other code is shown raw as "<code>:<error>".
                Toast.makeText(this.activity, state.getCode() + ":" + state.getError(), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
