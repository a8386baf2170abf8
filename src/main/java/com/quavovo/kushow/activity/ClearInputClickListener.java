/*
 * Clears the phone field on the account login screen and moves focus back to it, first taking
 * focus off the password field if it has it.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    ClearInputClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.phoneEdit.setText("");
        if (activity.passwordEdit.isFocused()) {
            activity.passwordEdit.clearFocus();
        }
        activity.phoneEdit.requestFocus();
    }
}
