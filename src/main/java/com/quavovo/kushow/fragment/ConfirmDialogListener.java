/*
 * Positive button of the unfollow confirmation. It unfollows the contact at the row last recorded
 * by onFollowClick, tagging the request with id 3204 and that row, which the fragment's onEvent
 * uses to clear the row's followed flag.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmDialogListener implements Callbacks.OnSelectListener {
    final FacebookInviteFragment fragment;

    ConfirmDialogListener(FacebookInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(CustomDialog dialog, int selected) {
        ContactsUser user = fragment.users.get(fragment.focusPosition);
        RelationManager.getInstance().unfocusAsync(user.uid, 3204, fragment.focusPosition);
    }
}
