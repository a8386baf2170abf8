/*
 * Dialog button listener for the second password-recovery screen; whichever button is pressed, it
 * starts the AccountKitHelper login flow from that activity, ignoring the dialog and the button
 * index.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmDialogCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    ConfirmDialogCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selectedButton) {
        AccountKitHelper.launchLogin(this.activity);
    }
}
