/*
 * Handles taps on the clear button of the phone field on the password-recovery screen: it empties
 * the phone field, drops focus from the password and code fields, then gives focus back to the
 * phone field.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearPhoneClickListener implements View.OnClickListener {
    final FindPasswordActivity activity;

    ClearPhoneClickListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.phoneEditText.setText("");
        if (this.activity.passwordEditText.isFocused()) {
            this.activity.passwordEditText.clearFocus();
        }
        if (this.activity.verifyCodeEditText.isFocused()) {
            this.activity.verifyCodeEditText.clearFocus();
        }
        // The other fields lose focus first, so the cursor lands in the emptied phone field ready
        // for a new number.
        this.activity.phoneEditText.requestFocus();
    }
}
