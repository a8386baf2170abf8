/*
 * Tracks the phone field on the login screen. It stores the trimmed length, enables the login
 * button only when both phone and password lengths are above zero, and shows the clear button only
 * while the phone field has text.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneTextWatcher implements TextWatcher {
    final AccountLoginActivity activity;

    PhoneTextWatcher(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.phoneLength = s.toString().trim().length();
        if (activity.phoneLength > 0 && activity.passwordLength > 0) {
            activity.loginBtn.setEnabled(true);
        } else {
            activity.loginBtn.setEnabled(false);
        }

        // Whitespace-only input trims to length 0, so the clear button is hidden for it.
        if (activity.phoneLength > 0) {
            activity.deletePhoneBtn.setVisibility(View.VISIBLE);
        } else {
            activity.deletePhoneBtn.setVisibility(View.GONE);
        }

        activity.isPhoneLogin = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.isPhoneLogin = true;
    }
}
