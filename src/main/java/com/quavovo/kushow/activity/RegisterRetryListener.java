/*
 * Dialog choice handler on the second registration screen. It starts the phone login flow again
 * through AccountKitHelper, leaves the dialog as it is, and ignores the option index.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.views.CustomDialog;

class RegisterRetryListener implements Callbacks.OnSelectListener {
    final RegisterActivity2 activity;

    RegisterRetryListener(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        AccountKitHelper.launchLogin(this.activity);
    }
}
