/*
 * Runs when the stop-talk question is confirmed. Like the cancel-manager confirm, it stores the
 * row index in selectedPosition, shows loading and closes the dialog, but it calls
 * KRoomJNI.setRole with value 2.
 */
package com.quavovo.rtmplive.adapter;

import JNI.pack.KRoomJNI;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmStopTalkListener implements Callbacks.OnSelectListener {
    final StopTalkClickListener clickListener;

    ConfirmStopTalkListener(StopTalkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        clickListener.adapter.selectedPosition = clickListener.position;
        clickListener.adapter.loadingView.show();
        clickListener.adapter.dialog.cancel();
        KRoomJNI.setRole((int) clickListener.adapter.users.get(clickListener.position).getUid(), 2);
    }
}
