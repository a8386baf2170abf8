/*
 * Dialog callback for the chorus download screen. On any selection it dismisses the activity's
 * record dialog and then finishes the activity; the button index is ignored.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusDownloadExitDialogListener implements Callbacks.OnSelectListener {
    final ChorusDownloadActivity activity;

    ChorusDownloadExitDialogListener(ChorusDownloadActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.recordDialog.dismiss();
        activity.finish();
    }
}
