/*
 * Dialog callback for the chorus shoot screen. It dismisses the back dialog and then finishes the
 * activity, whatever button is chosen.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootExitDialogListener implements Callbacks.OnSelectListener {

    final ChorusShootActivity activity;

    ChorusShootExitDialogListener(ChorusShootActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.backDialog.dismiss();
        activity.finish();
    }
}
