/*
 * Stores the trimmed verification-code length in BindPhoneActivity and reruns the three-length
 * test shared with the phone and password watchers for the login button. The code's clear icon
 * shows only while the code is non-empty.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class VerifyCodeWatcher implements TextWatcher {
    final BindPhoneActivity activity;

    VerifyCodeWatcher(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.mCodeLength = s.toString().trim().length();
        activity.mLoginBtn.setEnabled(activity.mPhoneLength > 0 && activity.mPasswordLength > 0 && activity.mCodeLength > 0);
        activity.mDeleteCodeBtn.setVisibility(activity.mCodeLength > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
