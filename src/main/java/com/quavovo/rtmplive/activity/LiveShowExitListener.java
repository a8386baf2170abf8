/*
 * Exit choice of the disconnect dialog: it closes the dialog and finishes the live show activity.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class LiveShowExitListener implements Callbacks.OnSelectListener {
    final LiveShowActivity activity;

    LiveShowExitListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.disconnectDialog.cancel();
        // No leaveRoom call is made on this path. The screen just finishes.
        activity.finish();
    }
}
