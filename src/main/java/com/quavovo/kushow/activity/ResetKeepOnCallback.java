/*
 * "Keep on" choice of FindPasswordActivity2's give-up dialog: it only closes the dialog, so the
 * user stays on the reset screen with the input kept.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ResetKeepOnCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    ResetKeepOnCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selectedButton) {
        dialog.cancel();
    }
}
