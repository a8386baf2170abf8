/*
 * Stores the trimmed password length in BindPhoneActivity and enables the login button only when
 * the phone, password and code lengths are all above zero. PhoneNumberWatcher and
 * VerifyCodeWatcher keep the other two lengths current and apply the same test.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordWatcher implements TextWatcher {
    final BindPhoneActivity activity;

    PasswordWatcher(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.mPasswordLength = s.toString().trim().length();
        activity.mLoginBtn.setEnabled(activity.mPhoneLength > 0 && activity.mPasswordLength > 0 && activity.mCodeLength > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
