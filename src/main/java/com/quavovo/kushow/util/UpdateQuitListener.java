/*
 * Handles the decline button of the update dialog. A forced update quits the app. Otherwise the
 * manager returns to idle and, when fromServer is set, stores latestVersionCode as ignored, so
 * automatic checks stop offering that version.
 */
package com.quavovo.kushow.util;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class UpdateQuitListener implements Callbacks.OnSelectListener
{
    final UpdateManager owner;

    UpdateQuitListener(UpdateManager owner)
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
        else
        {
            if (owner.fromServer)
            {//当前更新版本是从后台拉取的，将此版本忽略
                PreferenceStore.getInstance().setIgnoreUpdateVersion(owner.latestVersionCode);
            }
        }
    }
}
