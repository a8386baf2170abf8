/*
 * Runs after the app config finishes loading for the password-recovery screen: it dismisses the
 * loading dialog, opens the main screen through ActivityUtil.startActivityWithFlags and finishes
 * the recovery activity so it is removed from the back stack.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.LoadingDialog;

class MainNavigationCallback implements AppConfig.ConfigCallback {
    final FindPasswordActivity activity;

    MainNavigationCallback(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigLoaded() {
        LoadingDialog.dismiss();
        Intent intent = new Intent(this.activity, MainActivity.class);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        this.activity.finish();
    }
}
