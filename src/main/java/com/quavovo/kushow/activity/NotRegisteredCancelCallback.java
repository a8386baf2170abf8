/*
 * Cancel choice of FindPasswordActivity2's not-registered dialog: it only closes the dialog, so no
 * registration request goes out and the typed password stays.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class NotRegisteredCancelCallback implements Callbacks.OnSelectListener {
    final FindPasswordActivity2 activity;

    NotRegisteredCancelCallback(FindPasswordActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selected) {
        dialog.cancel();
    }
}
