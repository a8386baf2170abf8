/*
 * Dialog button listener on the second password-recovery screen that starts registration: it shows
 * a loading dialog with the in-register message, set to ignore touches outside it, then calls
 * registerUser on the activity.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;
import com.quavovo.kushow.views.LoadingDialog;

class RegisterProgressCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    RegisterProgressCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        LoadingDialog.show(this.activity, R.string.in_register, false).setCanceledOnTouchOutside(false);
        this.activity.registerUser();
    }
}
