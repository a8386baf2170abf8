/*
 * Handles the confirm button of the update dialog: it resets the manager to idle, shows the
 * progress dialog (which sets the downloading state), then starts the download on a worker.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class UpdateNowListener implements Callbacks.OnSelectListener
{
    final UpdateManager owner;

    UpdateNowListener(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which)
    {
        dialog.dismiss();
        owner.state = -1;
        owner.showProgressDialog();
        owner.startDownloadAsync();
    }
}
