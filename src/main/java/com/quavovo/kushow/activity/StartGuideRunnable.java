/*
 * Opens the guide screen from the start screen, then finishes the start screen so back does not
 * return to it.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.util.ActivityUtil;

class StartGuideRunnable implements Runnable {
    final StartActivity activity;

    StartGuideRunnable(StartActivity startActivity) {
        this.activity = startActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Intent intent = new Intent(this.activity, GuideActivity.class);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        this.activity.finish();
    }
}
