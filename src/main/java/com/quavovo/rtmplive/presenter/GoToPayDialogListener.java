/*
 * Positive button of the top-up prompt built by LiveRoomAnimator. It cancels the dialog, then
 * opens the wallet screen from the animator's activity.
 */
package com.quavovo.rtmplive.presenter;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.views.CustomDialog;

class GoToPayDialogListener implements Callbacks.OnSelectListener {
    final LiveRoomAnimator owner;
    
    GoToPayDialogListener(LiveRoomAnimator owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
        ActivityUtil.openWallet(owner.activity);
    }
}
