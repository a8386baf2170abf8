/*
 * Dialog button handler that only cancels the dialog it is given; LiveRoomAnimator uses it as the
 * negative button of the top-up prompt.
 */
package com.quavovo.rtmplive.presenter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CloseDialogListener implements Callbacks.OnSelectListener {
  
    final LiveRoomAnimator owner;
    
    CloseDialogListener(LiveRoomAnimator owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
