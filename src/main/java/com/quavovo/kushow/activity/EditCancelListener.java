package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Give-up dialog choice that keeps editing: only the dialog closes.
 */
class EditCancelListener implements Callbacks.OnSelectListener {
    final EditActivity activity;

    EditCancelListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
