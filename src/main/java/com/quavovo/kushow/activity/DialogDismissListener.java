/*
 * Cancels the dialog in which this choice was picked. The bind screen stays open and keeps its
 * number, country code and token.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Recheck dialog choice that only closes the dialog.
 */
class DialogDismissListener implements Callbacks.OnSelectListener {
    final BindPhoneActivity2 activity;

    DialogDismissListener(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
