/*
 * Toggles the registration password between shown and hidden. The eye button's activated state is
 * flipped first, and that new state then decides the field's input type and the button image.
 */
package com.quavovo.kushow.activity;

import android.text.InputType;
import android.view.View;

import com.quavovo.kushow.R;

class RegisterPasswordVisibilityListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterPasswordVisibilityListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The flipped state is read back immediately below, so tapping an inactive button shows
        // the password.
        this.activity.passwordVisibilityButton.setActivated(!this.activity.passwordVisibilityButton.isActivated());
        if (this.activity.passwordVisibilityButton.isActivated()) {
            this.activity.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Moves the cursor back to the end of the text after the input type changes; the
            // hidden branch does the same.
            this.activity.passwordEditText.setSelection(this.activity.passwordEditText.getText().length());
            this.activity.passwordVisibilityButton.setBackgroundResource(R.drawable.btn_ic_login_eye_show);
            return;
        }
        this.activity.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.activity.passwordEditText.setSelection(this.activity.passwordEditText.getText().length());
        this.activity.passwordVisibilityButton.setBackgroundResource(R.drawable.btn_ic_login_eye);
    }
}
