package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Give-up dialog choice that leaves the bind screen without binding.
 */
class ExitConfirmListener implements Callbacks.OnSelectListener {
    final BindPhoneActivity2 activity;

    ExitConfirmListener(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }
}
