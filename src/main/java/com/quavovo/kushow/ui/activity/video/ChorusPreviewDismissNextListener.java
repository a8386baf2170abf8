/*
 * Dialog callback for the chorus preview screen that only dismisses the activity's record dialog,
 * whatever button is chosen, and leaves the activity open.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusPreviewDismissNextListener implements Callbacks.OnSelectListener {
    final ChorusPreviewActivity activity;

    ChorusPreviewDismissNextListener(ChorusPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.recordDialog.dismiss();
    }
}
