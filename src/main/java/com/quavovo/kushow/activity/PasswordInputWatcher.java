/*
 * Updates the password length shared on the password-recovery activity as the new password is
 * typed, then re-checks whether the OK button may be enabled, using that length together with the
 * phone and code lengths set by the other watchers.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordInputWatcher implements TextWatcher {
    final FindPasswordActivity activity;

    PasswordInputWatcher(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed length, so leading or trailing spaces don't count; the submit listener later
        // compares this value with the six-character minimum.
        this.activity.passwordLength = s.toString().trim().length();
        if (this.activity.phoneLength <= 0 || this.activity.passwordLength <= 0 || this.activity.codeLength <= 0) {
            this.activity.okButton.setEnabled(false);
        } else {
            this.activity.okButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
