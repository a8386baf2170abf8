/*
 * Handles taps on the clear button of the verification-code field on the password-recovery screen:
 * it empties that field, drops focus from the phone and password fields, then moves focus to the
 * code field.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearCodeClickListener implements View.OnClickListener {
    final FindPasswordActivity activity;

    ClearCodeClickListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.verifyCodeEditText.setText("");
        if (this.activity.phoneEditText.isFocused()) {
            this.activity.phoneEditText.clearFocus();
        }
        if (this.activity.passwordEditText.isFocused()) {
            this.activity.passwordEditText.clearFocus();
        }
        // Focus is cleared from the other two fields first, so the code field ends up as the only
        // one holding it.
        this.activity.verifyCodeEditText.requestFocus();
    }
}
