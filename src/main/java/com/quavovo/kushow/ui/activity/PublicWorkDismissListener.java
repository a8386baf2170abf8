/*
 * Dialog handler that closes the uploading dialog of a PublicWorkActivity, whatever option index
 * was chosen.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class PublicWorkDismissListener implements Callbacks.OnSelectListener
{
    final PublicWorkActivity activity;

    PublicWorkDismissListener(PublicWorkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        activity.uploadingDialog.cancel();
    }
}
