/*
 * Confirms an unfollow from the user search screen: the chosen option unfollows the stored user
 * through RelationManager and then closes the dialog.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class SearchFollowDialogListener implements Callbacks.OnSelectListener {
    final SearchUserActivity activity;
    /**
     * Fixed at construction, so each target user needs its own listener instance.
     */
    final int userId;

    SearchFollowDialogListener(SearchUserActivity searchUserActivity, int userId) {
        this.activity = searchUserActivity;
        this.userId = userId;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        RelationManager.getInstance().unfocus(this.userId, 3406);
        dialog.cancel();
    }
}
