package com.quavovo.kushow.activity;

import android.content.Intent;
import android.widget.Toast;

import com.quavovo.kushow.util.AccountKitHelper;

/**
 * Phone check result on the binding screen: the verified number, token and country code go to
 * BindPhoneActivity2, where the password is set and the bind is sent.
 */
class AccountBindingCallback implements AccountKitHelper.LoginCallback {
    final AccountBindingActivity activity;

    AccountBindingCallback(AccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String token, String errorMsg, String phoneNum, String countryCode) {
        if (errorMsg != null) {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity, BindPhoneActivity2.class);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("token", token);
        intent.putExtra("code", countryCode);
        activity.startActivity(intent);
    }
}
