/*
 * Dialog choice handler on the second registration screen. It sends the user to account login with
 * the phone number prefilled, then closes registration.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.CustomDialog;

class NavigateToLoginListener implements Callbacks.OnSelectListener {
    final RegisterActivity2 activity;

    NavigateToLoginListener(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        Intent loginIntent = new Intent(this.activity, AccountLoginActivity.class);
        loginIntent.putExtra("phone_num", this.activity.phoneNum);
        // The country code is stored without a plus sign, so one is added here; a stored 44 is
        // passed as "+44".
        loginIntent.putExtra("phone_code", "+" + this.activity.countryCode);
        ActivityUtil.startActivityWithFlags(this.activity, loginIntent);
        this.activity.finish();
    }
}
