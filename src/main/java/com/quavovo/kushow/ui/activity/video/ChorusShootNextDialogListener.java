/*
 * Dialog callback for the chorus shoot screen. It pauses any recorder, clears the play control's
 * selected state, and dismisses the insert-headset dialog.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootNextDialogListener implements Callbacks.OnSelectListener {

    final ChorusShootActivity activity;

    ChorusShootNextDialogListener(ChorusShootActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        if (activity.recorder != null) {
            activity.recorder.pause();
            activity.playRl.setSelected(false);
        }
        activity.insertHeadsetDialog.dismiss();
    }
}
