/*
 * Cancel choice in this screen's dialogs: it closes the dialog it came from.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class UnStartShowCancelListener implements Callbacks.OnSelectListener {
    final UnStartShowActivity activity;

    UnStartShowCancelListener(UnStartShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        // Uses the dialog argument, so it works for any dialog it is attached to.
        dialog.cancel();
    }
}
