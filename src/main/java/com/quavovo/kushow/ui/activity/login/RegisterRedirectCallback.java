/*
 * Receives the AccountKitHelper login result for LoginActivity. A non-null errorMessage is shown
 * as a long toast. Otherwise the phone number, token and code are passed as extras to
 * RegisterActivity2, and the login screen stays open beneath it.
 */
package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.kushow.activity.RegisterActivity2;
import com.quavovo.kushow.util.AccountKitHelper;

class RegisterRedirectCallback implements AccountKitHelper.LoginCallback {

    final LoginActivity activity;

    RegisterRedirectCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String token, String errorMessage, String phoneNum, String code) {
        if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("phone_num", phoneNum);
            intent.putExtra("token", token);
            intent.putExtra("code", code);
            intent.setClass(activity, RegisterActivity2.class);
            activity.startActivity(intent);
        }
    }
}
