/*
 * Runs when the cancel-manager question is confirmed. It stores the row index as selectedPosition
 * for a later removeItem, shows the loading view, closes the dialog, and passes that user's uid to
 * KRoomJNI.setRole with value 1.
 */
package com.quavovo.rtmplive.adapter;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmCancelManagerListener implements Callbacks.OnSelectListener {
    final CancelManagerClickListener clickListener;

    ConfirmCancelManagerListener(CancelManagerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        clickListener.adapter.selectedPosition = clickListener.position;
        clickListener.adapter.loadingView.show();
        clickListener.adapter.dialog.cancel();
        KRoomJNI.setRole((int) clickListener.adapter.users.get(clickListener.position).getUid(), 1);
    }
}
