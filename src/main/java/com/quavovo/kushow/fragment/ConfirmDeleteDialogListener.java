/*
 * Confirm-button handler for one session's delete dialog: it closes the dialog and then hands the
 * held session, with the owning fragment's list type, to that fragment's session manager.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmDeleteDialogListener implements Callbacks.OnSelectListener {
    final MessageListFragment owner;
    final SessionItem sessionItem;

    ConfirmDeleteDialogListener(MessageListFragment messagelistfragment,
                                SessionItem messageItem) {
        owner = messagelistfragment;
        sessionItem = messageItem;
    }
    // 点击确定按钮，交给Fragment的sessionManager处理
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();

        // owner.sessionManager is nulled in onDestroyView, which first dismisses the dialog, so
        // this runs only while the view is alive.
        owner.sessionManager.postSessionUpdate(owner.listType, sessionItem);
    }
}
