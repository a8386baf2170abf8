/*
 * Clear button of the phone field: it empties the number, takes focus from the password and code
 * fields and moves it to the phone field for new input.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearInputListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    ClearInputListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mMobile.setText("");
        if (activity.mPwET.isFocused()) {
            activity.mPwET.clearFocus();
        }
        if (activity.mMsgCodeET.isFocused()) {
            activity.mMsgCodeET.clearFocus();
        }
        activity.mMobile.requestFocus();
    }
}
