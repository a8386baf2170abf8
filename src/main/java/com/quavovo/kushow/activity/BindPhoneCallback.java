package com.quavovo.kushow.activity;

import android.widget.Toast;

import com.quavovo.kushow.util.AccountKitHelper;

/**
 * Result of a repeated phone check: the new number, country code and token replace the old ones.
 */
class BindPhoneCallback implements AccountKitHelper.LoginCallback {
    final BindPhoneActivity2 activity;

    BindPhoneCallback(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String token, String error, String phone, String countryCode) {
        if (error != null) {
            Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.phoneText.setText(phone);
        this.activity.phoneNumber = phone;
        this.activity.countryCode = countryCode;
        this.activity.accessToken = token;
    }
}
