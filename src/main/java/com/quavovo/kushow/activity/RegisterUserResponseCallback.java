/*
 * Handles the server's answer to FindPasswordActivity2's registerUserByAccountKit request and does
 * nothing once the activity is finishing. HTTP 200 with an empty error moves the flow to step 1
 * and logs in with the same digest. A non-empty error shows "code:error", and any other status
 * shows the network tip.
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

class RegisterUserResponseCallback implements RequestSender.ResultCallback {
    final FindPasswordActivity2 activity;

    RegisterUserResponseCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String data, int actionType, Object userData) {
        if (this.activity != null && !this.activity.isFinishing()) {
            LoadingDialog.dismiss();
            if (statusCode == 200) {
                // The body's response_status member is read as text and then parsed again into
                // ResponseStateBean.
                ResponseStateBean resultState = JSON.parseObject(JSONObject.parseObject(data).getString("response_status"), ResponseStateBean.class);
                if (resultState.getError() == null || resultState.getError().equals("")) {
                    // With step 1 set, a later finish click skips the request and only retries the
                    // login, e.g. after this login fails.
                    this.activity.flowStep = 1;
                    this.activity.loginAfterRegister();
                    return;
                }
                int code = resultState.getCode();
                Toast.makeText(this.activity, code + ":" + resultState.getError(), Toast.LENGTH_SHORT).show();
            } else {
                MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
            }
        }
    }
}
