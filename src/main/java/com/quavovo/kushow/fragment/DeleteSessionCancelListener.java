/*
 * Handles the cancel choice of a dialog raised by MessageListFragment.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Closes the delete confirmation without touching any session.
 */
class DeleteSessionCancelListener implements Callbacks.OnSelectListener {
    final MessageListFragment owner;

    /**
     * 构造方法
     *
     */
    DeleteSessionCancelListener(MessageListFragment messagelistfragment) {
        // Keeps the fragment that built the dialog.
        owner = messagelistfragment;
    }
    //点击取消按钮
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        // which is ignored, so every button routed here just cancels the dialog.
        dialog.cancel();
    }
}
