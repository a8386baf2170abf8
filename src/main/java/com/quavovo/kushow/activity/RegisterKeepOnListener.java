/*
 * Dialog choice handler on the second registration screen that only closes the dialog, leaving the
 * user on registration to carry on.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class RegisterKeepOnListener implements Callbacks.OnSelectListener {
    final RegisterActivity2 activity;

    RegisterKeepOnListener(RegisterActivity2 registerActivity) {
        this.activity = registerActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
