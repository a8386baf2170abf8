/*
 * On each change to BindPhoneActivity's phone field, stores the trimmed length and the full
 * number. It then reruns the three-length test for the login button and switches the clear icon
 * and the send-code button.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneNumberWatcher implements TextWatcher {
    final BindPhoneActivity activity;

    PhoneNumberWatcher(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.mPhoneLength = s.toString().trim().length();
        // Only the ends are trimmed: a country code C and the text " 912345678 " give
        // "C-912345678".
        activity.mMobileNumber = activity.countryCode + "-" + s.toString().trim();
        activity.mLoginBtn.setEnabled(activity.mPhoneLength > 0 && activity.mPasswordLength > 0 && activity.mCodeLength > 0);
        if (activity.mPhoneLength > 0) {
            activity.mDeleteEtBtn.setVisibility(View.VISIBLE);
            // No new code while the countdown of the last one runs.
            activity.mSendMsgCode.setEnabled(!activity.mCountdown);
        } else {
            activity.mDeleteEtBtn.setVisibility(View.GONE);
            activity.mSendMsgCode.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
