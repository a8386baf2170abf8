/*
 * Marks the login screen as being in the password-recovery flow (type 2) and launches phone
 * verification. The verify callback uses that type to open the password-recovery screen.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.util.AccountKitHelper;

class FindPasswordModeClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    FindPasswordModeClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.flowType = 2;
        AccountKitHelper.launchLogin(activity);
    }
}
