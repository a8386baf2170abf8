/*
 * Dialog handler that closes the exit dialog of a PublicWorkActivity, whatever option index was
 * chosen.
 */
package com.quavovo.kushow.ui.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class PublicWorkCancelListener implements Callbacks.OnSelectListener
{
    final PublicWorkActivity activity;

    PublicWorkCancelListener(PublicWorkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog customDialog, int index)
    {
        activity.exitDialog.cancel();
    }
}
