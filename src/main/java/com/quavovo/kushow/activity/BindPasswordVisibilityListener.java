/*
 * Eye button on the bind screen: each tap flips the button's activated state, which shows the
 * password as plain text or hides it again, and swaps the icon to match.
 */
package com.quavovo.kushow.activity;

import android.text.InputType;
import android.view.View;

import com.quavovo.kushow.R;

class BindPasswordVisibilityListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    BindPasswordVisibilityListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mEyeBtn.setActivated(!activity.mEyeBtn.isActivated());
        if (activity.mEyeBtn.isActivated()) {
            activity.mPwET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.mEyeBtn.setBackgroundResource(R.drawable.btn_ic_login_eye_show);
        } else {
            activity.mPwET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.mEyeBtn.setBackgroundResource(R.drawable.btn_ic_login_eye);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        activity.mPwET.setSelection(activity.mPwET.getText().length());
    }
}
