/*
 * Dialog callback for the draft box that cancels the activity's uploading dialog, whatever button
 * index is chosen.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DraftBoxCancelListener implements Callbacks.OnSelectListener {

    final DraftBoxActivity activity;

    DraftBoxCancelListener(DraftBoxActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.uploadingDialog.cancel();
    }
}
