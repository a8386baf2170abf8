/*
 * Tracks the trimmed length of the verification code typed on the password-recovery screen and
 * stores it on the activity, where the phone and password watchers read it too. Each change
 * re-evaluates the OK button and shows the clear-code button only while text remains.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class CodeInputWatcher implements TextWatcher {
    final FindPasswordActivity activity;

    CodeInputWatcher(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means a code of only spaces counts as length 0, so "  " leaves the OK button
        // disabled and the clear button hidden.
        this.activity.codeLength = s.toString().trim().length();
        // OK is enabled only when all three shared lengths are positive; any empty field disables
        // it.
        if (this.activity.phoneLength <= 0 || this.activity.passwordLength <= 0 || this.activity.codeLength <= 0) {
            this.activity.okButton.setEnabled(false);
        } else {
            this.activity.okButton.setEnabled(true);
        }
        if (this.activity.codeLength > 0) {
            this.activity.deleteCodeButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.deleteCodeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
