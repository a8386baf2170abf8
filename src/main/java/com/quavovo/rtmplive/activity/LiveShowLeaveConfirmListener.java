/*
 * Confirm button of the leave-room dialog. It closes the dialog, then either finishes at once or
 * leaves the room and shows a statistics loading dialog.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class LiveShowLeaveConfirmListener implements Callbacks.OnSelectListener {
    final LiveShowActivity activity;

    LiveShowLeaveConfirmListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {

        activity.leaveRoomDialog.cancel();

        // With networkError set, no leave message is sent and the activity finishes directly.
        if (activity.networkError) {
            activity.finish();
        } else {
            // On this path the activity stays open after leaveRoom, with the loading dialog shown
            // over it.
            KRoomJNI.leaveRoom();

            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.statistical_info));
            activity.loadingDialog.markCancelled();
            activity.loadingDialog.show();
        }
    }
}
