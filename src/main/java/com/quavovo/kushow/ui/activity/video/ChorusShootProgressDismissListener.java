/*
 * Dialog callback for the chorus shoot screen that only dismisses the exit dialog, whatever button
 * is chosen.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootProgressDismissListener implements Callbacks.OnSelectListener {
    final ChorusShootActivity activity;

    ChorusShootProgressDismissListener(ChorusShootActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.exitDialog.dismiss();
    }
}
