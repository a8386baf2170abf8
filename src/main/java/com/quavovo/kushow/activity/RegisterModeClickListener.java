/*
 * Marks the login screen as being in the registration flow (type 1) and launches phone
 * verification; the verify callback then opens the registration screen.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.util.AccountKitHelper;

class RegisterModeClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    RegisterModeClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.flowType = 1;
        AccountKitHelper.launchLogin(activity);
    }
}
