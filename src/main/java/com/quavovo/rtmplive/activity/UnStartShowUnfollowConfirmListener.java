/*
 * Confirms an unfollow: it sends the unfollow, closes the dialog and restores the follow button's
 * look.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class UnStartShowUnfollowConfirmListener implements Callbacks.OnSelectListener {
    final UnStartShowActivity activity;
    /**
     * The uid is fixed when the dialog is built.
     */
    final int targetId;

    UnStartShowUnfollowConfirmListener(UnStartShowActivity activity, int targetUid) {
        this.activity = activity;
        this.targetId = targetUid;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        RelationManager.getInstance().unfocus(targetId, 3406);
        dialog.cancel();
        // Style and text flip right away, without waiting on unfocus.
        activity.focusText.setBackgroundResource(R.drawable.btn_start_liveshow_style);
        activity.focusText.setText(R.string.activity_un_start_live_show_unfollow);
    }
}
