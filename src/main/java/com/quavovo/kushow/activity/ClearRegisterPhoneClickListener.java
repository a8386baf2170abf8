/*
 * On the registration screen, empties the phone-number field when its clear button is tapped,
 * clears focus from the password field if it has it, and puts focus back on the phone field for
 * re-entry.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearRegisterPhoneClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    ClearRegisterPhoneClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.phoneNumberEdit.setText("");
        if (this.activity.passwordEditText.isFocused()) {
            this.activity.passwordEditText.clearFocus();
        }
        this.activity.phoneNumberEdit.requestFocus();
    }
}
