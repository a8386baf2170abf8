/*
 * Watches the password field on the registration screen: it stores the trimmed length on the
 * activity, warns with a toast when the text contains Chinese characters, and enables the submit
 * button only when both the phone and password lengths are positive.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.views.MessageToast;

class RegisterPasswordWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterPasswordWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.passwordLength = s.toString().trim().length();
        // The warning neither removes the text nor blocks submission; it is shown again on every
        // change while such characters remain.
        if (NumberFormatUtil.containsChinese(s.toString())) {
            MessageToast.showResource(this.activity, R.string.dont_input_chinese);
        }
        if (this.activity.phoneLength <= 0 || this.activity.passwordLength <= 0) {
            this.activity.submitButton.setEnabled(false);
        } else {
            this.activity.submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
