/*
 * Clear button of the code field: it empties the code, takes focus from the phone and password
 * fields and gives it to the code field for new input.
 */
package com.quavovo.kushow.activity;

import android.view.View;

class ClearCodeInputListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    ClearCodeInputListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mMsgCodeET.setText("");
        if (activity.mMobile.isFocused()) {
            activity.mMobile.clearFocus();
        }
        if (activity.mPwET.isFocused()) {
            activity.mPwET.clearFocus();
        }
        activity.mMsgCodeET.requestFocus();
    }
}
