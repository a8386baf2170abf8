/*
 * Dialog callback for the chorus shoot screen that only dismisses the back dialog and leaves the
 * activity open.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootWarningDismissListener implements Callbacks.OnSelectListener {

    final ChorusShootActivity activity;

    ChorusShootWarningDismissListener(ChorusShootActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.backDialog.dismiss();
    }
}
