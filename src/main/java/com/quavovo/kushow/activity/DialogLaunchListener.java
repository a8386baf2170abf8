/*
 * When the server rejected the earlier phone check, this choice launches the AccountKit check
 * again with the bind screen as host. Unlike the other choices, it leaves the dialog open.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Recheck dialog choice that starts the AccountKit phone check again.
 */
class DialogLaunchListener implements Callbacks.OnSelectListener {
    final BindPhoneActivity2 activity;

    DialogLaunchListener(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        AccountKitHelper.launchLogin(this.activity);
    }
}
