/*
 * Handles the reset-password result on the second password-recovery screen. It does nothing once
 * the activity is finishing; otherwise it dismisses the loading dialog, treats any status other
 * than 200 as a network error and reads "response_status" from the JSON body. No error text means
 * success and a login follows, code 409 opens the not-registered dialog, and other codes are shown
 * with their message.
 */
package com.quavovo.kushow.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.R;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.rtmplive.model.ResponseStateBean;

class ResetPasswordResponseCallback implements RequestSender.ResultCallback {
    final FindPasswordActivity2 activity;

    ResetPasswordResponseCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String data, int actionType, Object userData) {
        // Skipping a finishing activity keeps dialogs and toasts off a screen that is closing.
        if (this.activity != null && !this.activity.isFinishing()) {
            LoadingDialog.dismiss();
            if (statusCode != 200) {
                MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
                return;
            }
            // The nested "response_status" object is extracted as a string and then bound to
            // ResponseStateBean.
            ResponseStateBean resultState = JSON.parseObject(JSONObject.parseObject(data).getString("response_status"), ResponseStateBean.class);
            // A null or empty error string counts as success, whatever the code field holds.
            if (resultState.getError() == null || resultState.getError().equals("")) {
                this.activity.isExistingUser = true;
                MessageToast.showResource(this.activity, R.string.reset_password_success);
                // flowStep 1 and isExistingUser true are set before loginAfterRegister runs on the
                // activity with that state.
                this.activity.flowStep = 1;
                this.activity.loginAfterRegister();
                return;
            }
            int code = resultState.getCode();
            switch (code) {
                // account is not registered
                case 409:
                    this.activity.isExistingUser = false;
                    this.activity.notRegisterDialog.show();
                    return;
                default:
                    // For example code 500 with error "busy" shows the toast "500:busy".
                    Toast.makeText(this.activity, code + ":" + resultState.getError(), Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    }
}
