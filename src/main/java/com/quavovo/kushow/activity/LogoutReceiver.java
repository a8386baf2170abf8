/*
 * Finishes the activity it was built with on every broadcast it receives, ignoring the intent's
 * contents; where the receiver is registered decides which broadcasts reach it.
 */
package com.quavovo.kushow.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its screen on LogoutTask's LOGOUT broadcast.
 */
class LogoutReceiver extends BroadcastReceiver {
    final Activity activity;

    LogoutReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
