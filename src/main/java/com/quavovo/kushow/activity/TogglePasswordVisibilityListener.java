/*
 * Toggles whether the password on the recovery screen is shown in clear text. The eye button's
 * activated state drives everything: it is flipped first, then read to pick the input type and the
 * icon.
 */
package com.quavovo.kushow.activity;

import android.text.InputType;
import android.view.View;

import com.quavovo.kushow.R;

class TogglePasswordVisibilityListener implements View.OnClickListener {
    final FindPasswordActivity activity;

    TogglePasswordVisibilityListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.eyeButton.setActivated(!this.activity.eyeButton.isActivated());
        if (this.activity.eyeButton.isActivated()) {
            // text | visible password
            this.activity.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Setting the selection to the text length puts the cursor after the last character
            // once the input type has changed.
            this.activity.passwordEditText.setSelection(this.activity.passwordEditText.getText().length());
            this.activity.eyeButton.setBackgroundResource(R.drawable.btn_ic_login_eye_show);
            return;
        }
        // text | hidden password
        this.activity.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.activity.passwordEditText.setSelection(this.activity.passwordEditText.getText().length());
        // The plain eye icon marks the hidden state, the show icon the visible one.
        this.activity.eyeButton.setBackgroundResource(R.drawable.btn_ic_login_eye);
    }
}
