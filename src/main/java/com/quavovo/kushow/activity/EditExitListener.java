package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Give-up dialog choice that drops the changes and closes the edit screen.
 */
class EditExitListener implements Callbacks.OnSelectListener {
    final EditActivity activity;

    EditExitListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
        this.activity.finish();
    }
}
