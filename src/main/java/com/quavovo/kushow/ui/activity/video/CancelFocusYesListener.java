package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

/**
 * Positive button of ClickLikeActivity's unfollow dialog.
 */
class CancelFocusYesListener implements Callbacks.OnSelectListener {
    final ClickLikeActivity activity;
    private final int uid;

    CancelFocusYesListener(ClickLikeActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void onSelect(CustomDialog dialog, int index) {
        dialog.cancel();
        // 3402 is the event ClickLikeActivity handles to mark the row as not followed.
        RelationManager.getInstance().unfocus(uid, 3402);
    }
}
