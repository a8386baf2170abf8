/*
 * Dialog callback for draft preview that cancels the activity's upload dialog, whatever button
 * index is chosen.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DraftPreviewCancelDialogListener implements Callbacks.OnSelectListener {

    final DraftPreviewActivity activity;

    DraftPreviewCancelDialogListener(DraftPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.uploadDialog.cancel();
    }
}
