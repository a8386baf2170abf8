/*
 * Tracks the password field on the login screen. It records the trimmed length, warns when Chinese
 * characters are typed, and enables the login button only when both phone and password are
 * non-empty.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.views.MessageToast;

class PasswordTextWatcher implements TextWatcher {
    final AccountLoginActivity activity;

    PasswordTextWatcher(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // phoneLength is kept by the phone watcher, so the two watchers together decide the button
        // state.
        activity.passwordLength = s.toString().trim().length();

        // Warns on each change while Chinese text is present, but leaves the text as typed.
        if (NumberFormatUtil.containsChinese(s.toString())) {
            MessageToast.showResource(activity, R.string.dont_input_chinese);
        }

        if (activity.phoneLength > 0 && activity.passwordLength > 0) {
            activity.loginBtn.setEnabled(true);
        } else {
            activity.loginBtn.setEnabled(false);
        }

        // Each edit marks the login as a phone login.
        activity.isPhoneLogin = true;

    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.isPhoneLogin = true;
    }
}
