/*
 * Once the app configuration has loaded, opens the main screen from the start screen with the ad
 * extra set to true and finishes the start screen. It hides no loading dialog and leaves the
 * foreground flag untouched.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.ActivityUtil;

class StartMainCallback implements AppConfig.ConfigCallback {
    final StartActivity activity;

    StartMainCallback(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override // com.quavovo.kushow.api.AppConfig.ConfigCallback
    public void onConfigLoaded() {
        Intent intent = new Intent(this.activity, MainActivity.class);
        intent.putExtra("extra_is_show_ad", true);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        this.activity.finish();
    }
}
