/*
 * Watches the phone field on the registration screen, storing its trimmed length on the activity,
 * where the password watcher also reads it. Submit is enabled only when both lengths are positive,
 * and the clear-number button is shown only while the field holds non-blank text.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterPhoneWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterPhoneWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.phoneLength = s.toString().trim().length();
        if (this.activity.phoneLength <= 0 || this.activity.passwordLength <= 0) {
            this.activity.submitButton.setEnabled(false);
        } else {
            this.activity.submitButton.setEnabled(true);
        }
        // Uses the trimmed length, so a field holding only spaces still hides the clear button.
        if (this.activity.phoneLength > 0) {
            this.activity.deleteNumberButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.deleteNumberButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
