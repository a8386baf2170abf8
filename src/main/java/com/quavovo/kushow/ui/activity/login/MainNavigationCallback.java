/*
 * Once the app display config has loaded, starts MainActivity with the flags applied by
 * ActivityUtil and finishes the login screen reached through the LoginResultRunnable, so it is not
 * left on the back stack.
 */
package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;

import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.ActivityUtil;

class MainNavigationCallback implements AppConfig.ConfigCallback{

    final LoginResultRunnable runnable;
    MainNavigationCallback(LoginResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfigLoaded() {
        Intent intent = new Intent(runnable.activity, MainActivity.class);
        ActivityUtil.startActivityWithFlags(runnable.activity, intent);
        runnable.activity.finish();
    }
}
