/*
 * Receives the phone-verification result on the login screen. On success it passes the phone
 * number, token and code to the next screen, picked by the activity's flow type, then closes the
 * login screen.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.kushow.util.AccountKitHelper;

class LoginVerifyCallback implements AccountKitHelper.LoginCallback {
    final AccountLoginActivity activity;

    LoginVerifyCallback(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String token, String errorMsg, String phoneNum, String verifyCode) {
        // A non-null error message means failure; it is shown and the screen stays open.
        if (errorMsg != null) {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            final Intent intent = new Intent();
            intent.putExtra("phone_num", phoneNum);
            intent.putExtra("token", token);
            intent.putExtra("code", verifyCode);
            // Type 1 is set by the register button and type 2 by the find-password button.
            if (activity.flowType == 1) {
                intent.setClass(activity, RegisterActivity2.class);
            }
            if (activity.flowType == 2) {
                intent.setClass(activity, FindPasswordActivity2.class);
            }

            activity.startActivity(intent);
            activity.finish();
        }
    }
}
