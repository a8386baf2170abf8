/*
 * Toggles the password field between shown and masked text each time the eye button is tapped,
 * keeping the button's activated state, icon and input type in step.
 */
package com.quavovo.kushow.activity;

import android.text.InputType;
import android.view.View;

import com.quavovo.kushow.R;

class PasswordVisibilityClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    PasswordVisibilityClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The new activated state drives the branch below: activated means the password is
        // visible.
        activity.eyeButton.setActivated(!activity.eyeButton.isActivated());

        if (activity.eyeButton.isActivated()) {
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Puts the cursor back at the end of the text after the input type changes.
            activity.passwordEdit.setSelection(activity.passwordEdit.getText().length());
            activity.eyeButton.setBackgroundResource(R.drawable.btn_ic_login_eye_show);
        } else {
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Same cursor reset as above, for the masked case.
            activity.passwordEdit.setSelection(activity.passwordEdit.getText().length());
            activity.eyeButton.setBackgroundResource(R.drawable.btn_ic_login_eye);
        }
    }
}
