/*
 * Closes ChorusDownloadActivity's undownloadDialog through the activity reference and ignores the
 * dialog and index passed in.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Only dismisses the undownload dialog; the download screen stays open.
 */
class ChorusDownloadUndownloadCancelListener implements Callbacks.OnSelectListener {
    final ChorusDownloadActivity activity;

    ChorusDownloadUndownloadCancelListener(ChorusDownloadActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        // The field is read at click time, so it must already be assigned when the button fires,
        // or this throws.
        activity.undownloadDialog.dismiss();
    }
}
