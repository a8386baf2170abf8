/*
 * Dismisses its dialog on the second registration screen and does nothing more; the option index
 * is ignored, so the user stays where they were.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class RegisterRecheckCancelListener implements Callbacks.OnSelectListener {
    final RegisterActivity2 activity;

    RegisterRecheckCancelListener(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
