/*
 * Dialog choice handler on the registration screen. It opens the verification code check, passing
 * along the screen's mobile and password values, then closes the dialog.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.ui.activity.login.CheckVerificationCodeActivity;
import com.quavovo.kushow.views.CustomDialog;

class ToCheckCodeDialogListener implements Callbacks.OnSelectListener {
    final RegisterActivity activity;

    ToCheckCodeDialogListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        Intent intent = new Intent(this.activity, CheckVerificationCodeActivity.class);
        intent.putExtra("phone_number_encode", this.activity.mobile);
        intent.putExtra("password", this.activity.password);
        // Uses plain startActivity without finish, so the registration screen stays underneath for
        // the user to return to.
        this.activity.startActivity(intent);
        dialog.cancel();
    }
}
