/*
 * Dialog button handler that cancels the dialog. LiveRoomAnimator uses it as the negative button
 * of the unfollow confirmation, so the follow state stays unchanged.
 */
package com.quavovo.rtmplive.presenter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class DismissDialogListener implements Callbacks.OnSelectListener {
    final LiveRoomAnimator owner;
    
    DismissDialogListener(LiveRoomAnimator owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
