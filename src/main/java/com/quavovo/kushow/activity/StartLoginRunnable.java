/*
 * Opens the login screen from the start screen through ActivityUtil and finishes the start screen,
 * so pressing back from login does not return to it.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.ui.activity.login.LoginActivity;
import com.quavovo.kushow.util.ActivityUtil;

class StartLoginRunnable implements Runnable {
    final StartActivity activity;

    StartLoginRunnable(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Intent intent = new Intent(this.activity, LoginActivity.class);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        this.activity.finish();
    }
}
