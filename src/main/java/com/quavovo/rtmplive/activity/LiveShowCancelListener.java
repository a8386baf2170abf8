/*
 * Negative button of the leave-room dialog: it only closes the dialog, so the viewer stays in the
 * room.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class LiveShowCancelListener implements Callbacks.OnSelectListener {
    final LiveShowActivity activity;

    LiveShowCancelListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        // Cancels the activity's leaveRoomDialog field, not the dialog argument. which is ignored.
        activity.leaveRoomDialog.cancel();
    }
}
