/*
 * Receives the phone login result on the second registration screen. An error is shown as a long
 * toast; otherwise the phone number, country code and token are stored on the screen and the
 * number is displayed.
 */
package com.quavovo.kushow.activity;

import android.widget.Toast;

import com.quavovo.kushow.util.AccountKitHelper;

class RegisterPhoneCallback implements AccountKitHelper.LoginCallback {
    final RegisterActivity2 activity;

    RegisterPhoneCallback(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.util.AccountKitHelper.LoginCallback
    public void onLoginResult(String token, String error, String phone, String countryCode) {
        if (error != null) {
            Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.phoneNumView.setText(phone);
        this.activity.phoneNum = phone;
        this.activity.countryCode = countryCode;
        this.activity.token = token;
    }
}
