/*
 * Cancels the dialog it is attached to for any button index, so declining leaves the follow state
 * as it was.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Negative button of ClickLikeActivity's unfollow dialog: only closes it.
 */
class CancelFocusNoListener implements Callbacks.OnSelectListener {
    final ClickLikeActivity activity;

    CancelFocusNoListener(ClickLikeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int index) {
        // Uses the dialog passed in, not a field, so it works on whichever CustomDialog it is set
        // on.
        dialog.cancel();
    }
}
