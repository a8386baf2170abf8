/*
 * Handles the registration request result on the second registration screen. Nothing happens if
 * the screen is gone or finishing, and for non-200 statuses only the loading dialog is hidden. For
 * a 200 response, response_status is parsed. Success moves on to login, codes 401 and 403 open the
 * login or recheck dialog, and any other code shows a short toast.
 */
package com.quavovo.kushow.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.rtmplive.model.ResponseStateBean;

class RegisterResponseHandler implements RequestSender.ResultCallback {
    final RegisterActivity2 activity;

    RegisterResponseHandler(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.http.RequestSender.ResultCallback
    public void onResult(int statusCode, String result, int method, Object extra) {
        if (this.activity != null && !this.activity.isFinishing()) {
            LoadingDialog.dismiss();
            if (statusCode == 200) {
                // response_status is read out of the body as JSON text and then parsed a second
                // time into the state bean.
                ResponseStateBean state = JSON.parseObject(JSONObject.parseObject(result).getString("response_status"), ResponseStateBean.class);
                // A null or empty error means success: step becomes STEP_LOGIN before moving to
                // the next step.
                if (state.getError() == null || state.getError().equals("")) {
                    this.activity.step = RegisterActivity2.STEP_LOGIN;
                    this.activity.loginAfterRegister();
                    return;
                }
                switch (state.getCode()) {
                    case 401:
                        this.activity.loginDialog.show();
                        return;
                    case 403:
                        this.activity.recheckDialog.show();
                        return;
                    default:
                        // Shows the code and message joined by a colon, for example "500:server
                        // error".
                        Toast.makeText(this.activity, state.getCode() + ":" + state.getError(), Toast.LENGTH_SHORT).show();
                        return;
                }
            }
        }
    }
}
