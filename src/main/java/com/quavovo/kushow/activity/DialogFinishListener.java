package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Already-bound dialog choice: the number is bound, so the bind screen closes.
 */
class DialogFinishListener implements Callbacks.OnSelectListener {
    final BindPhoneActivity2 activity;

    DialogFinishListener(BindPhoneActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }
}
