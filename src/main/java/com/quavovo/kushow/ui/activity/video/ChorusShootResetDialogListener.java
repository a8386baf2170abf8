/*
 * Dialog callback for the chorus shoot screen. It pauses any recorder, clears the play control's
 * selected state, and dismisses the push-headset dialog.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootResetDialogListener implements Callbacks.OnSelectListener {
    final ChorusShootActivity activity;

    ChorusShootResetDialogListener(ChorusShootActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        if (activity.recorder != null) {
            activity.recorder.pause();
            activity.playRl.setSelected(false);
        }
        activity.pushHeadsetDialog.dismiss();
    }
}
