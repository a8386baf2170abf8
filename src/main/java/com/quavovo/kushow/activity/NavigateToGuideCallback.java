/*
 * Dialog button listener for the second password-recovery screen that sends the user to the guide
 * screen, whichever button was chosen, via ActivityUtil.startActivityWithFlags, then finishes the
 * current activity.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.CustomDialog;

class NavigateToGuideCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    NavigateToGuideCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selectedButton) {
        Intent intent = new Intent(this.activity, GuideActivity.class);
        ActivityUtil.startActivityWithFlags(this.activity, intent);
        this.activity.finish();
    }
}
