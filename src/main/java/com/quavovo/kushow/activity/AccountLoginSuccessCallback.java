/*
 * Finishes an account login once the app configuration has loaded: it hides the loading dialog,
 * starts the main screen with the ad extra set to true, and marks the app as being in the
 * foreground.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.LoadingDialog;

class AccountLoginSuccessCallback implements AppConfig.ConfigCallback {
    final AccountLoginActivity activity;

    AccountLoginSuccessCallback(AccountLoginActivity accountLoginActivity) {
        this.activity = accountLoginActivity;
    }

    @Override // com.quavovo.kushow.api.AppConfig.ConfigCallback
    public void onConfigLoaded() {
        LoadingDialog.dismiss();
        Intent mainIntent = new Intent(this.activity, MainActivity.class);
        mainIntent.putExtra("extra_is_show_ad", true);
        ActivityUtil.startActivityWithFlags(this.activity, mainIntent);
        HSingApplication.appInForeground = true;
        // Called last, after the main screen has been started from this activity, so pressing back
        // from the main screen does not return to login.
        this.activity.finish();
    }
}
