/*
 * Takes the result of a repeated AccountKit phone check for FindPasswordActivity2. On success, it
 * writes the number shown, its country code and the new token into the activity, so the next
 * finish click can send the reset.
 */
package com.quavovo.kushow.activity;

import android.widget.Toast;

import com.quavovo.kushow.util.AccountKitHelper;

class FindPasswordPhoneCallback implements AccountKitHelper.LoginCallback {
    final FindPasswordActivity2 activity;

    FindPasswordPhoneCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginResult(String accessToken, String errorString, String phoneNumber, String countryCode) {
        // An error only shows a long toast, and the activity keeps its old values, including a
        // null token.
        if (errorString != null) {
            Toast.makeText(this.activity, errorString, Toast.LENGTH_LONG).show();
            return;
        }
        this.activity.phoneText.setText(phoneNumber);
        this.activity.phoneNumber = phoneNumber;
        this.activity.countryCodeValue = countryCode;
        this.activity.accessToken = accessToken;
    }
}
