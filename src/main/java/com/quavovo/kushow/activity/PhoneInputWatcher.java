/*
 * Watches the phone field of the password-recovery screen. Each change stores the trimmed length
 * and rebuilds the full mobile number as country code, dash and digits, re-checks the OK button
 * against all three shared lengths, and toggles the clear-phone and send-code buttons.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class PhoneInputWatcher implements TextWatcher {
    final FindPasswordActivity activity;

    PhoneInputWatcher(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.phoneLength = s.toString().trim().length();
        // For example country code 44 and input " 7700900 " give "44-7700900"; this value is what
        // the login after a successful reset uses.
        this.activity.mobileNumber = this.activity.countryCode + "-" + s.toString().trim();
        if (this.activity.phoneLength <= 0 || this.activity.passwordLength <= 0 || this.activity.codeLength <= 0) {
            this.activity.okButton.setEnabled(false);
        } else {
            this.activity.okButton.setEnabled(true);
        }
        if (this.activity.phoneLength > 0) {
            this.activity.deletePhoneButton.setVisibility(View.VISIBLE);
            // While a countdown runs the send-code button stays disabled even with a number
            // present, so no new code can be requested before the timer ends.
            this.activity.sendCodeButton.setEnabled(!this.activity.countdownRunning);
            return;
        }
        this.activity.deletePhoneButton.setVisibility(View.GONE);
        this.activity.sendCodeButton.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
