/*
 * Dialog callback for the chorus download screen. On any selection it dismisses the activity's
 * undownload dialog and then finishes the activity; the button index is ignored.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusDownloadFinishDialogListener implements Callbacks.OnSelectListener {
    final ChorusDownloadActivity activity;

    ChorusDownloadFinishDialogListener(ChorusDownloadActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.undownloadDialog.dismiss();
        activity.finish();
    }
}
