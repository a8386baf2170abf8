package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Give-up dialog choice that keeps on binding: only the dialog closes.
 */
class DialogCancelListener implements Callbacks.OnSelectListener {
    final BindPhoneActivity2 activity;

    DialogCancelListener(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
