/*
 * Warns with a toast on each change while NumberFormatUtil.containsChinese finds Chinese in
 * RegisterActivity2's password. It then switches the finish button from the trimmed text; the
 * warning neither clears the input nor keeps the button off.
 */
package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.views.MessageToast;

/**
 * Password field of RegisterActivity2: the finish button needs some input.
 */
class RegisterFinishPasswordWatcher implements TextWatcher {
    final RegisterActivity2 activity;

    RegisterFinishPasswordWatcher(RegisterActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (NumberFormatUtil.containsChinese(s.toString())) {
            MessageToast.showResource(this.activity, R.string.dont_input_chinese);
        }
        // Input of only spaces, e.g. "   ", trims to length 0 and leaves the button disabled.
        this.activity.finishButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
