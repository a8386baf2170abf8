/*
 * Dialog choice handler on the second registration screen. It opens the guide screen, whatever
 * option index was picked, and closes the registration screen.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.CustomDialog;

class GuideNavigationListener implements Callbacks.OnSelectListener {
    final RegisterActivity2 activity;

    GuideNavigationListener(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        Intent intent = new Intent(this.activity, GuideActivity.class);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        // Finishing removes the registration screen from the back stack, so back does not return
        // to it.
        this.activity.finish();
    }
}
