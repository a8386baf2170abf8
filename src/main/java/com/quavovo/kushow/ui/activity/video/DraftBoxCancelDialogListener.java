/*
 * Dialog callback for the draft box that cancels the same dialog that reported the selection,
 * whatever button index is chosen.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DraftBoxCancelDialogListener implements Callbacks.OnSelectListener {

    final DraftBoxActivity activity;

    DraftBoxCancelDialogListener(DraftBoxActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
