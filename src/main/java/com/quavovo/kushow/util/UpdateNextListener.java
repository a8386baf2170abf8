/*
 * Handles the later button of the download-failure dialog: the manager returns to idle, and when
 * the update is forced the app quits instead.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class UpdateNextListener implements Callbacks.OnSelectListener
{
    final UpdateManager owner;

    UpdateNextListener(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which)
    {
        dialog.dismiss();
        owner.state = -1;
        if (owner.forcible)
        {
            SessionController.quitApp();
        }
    }
}
