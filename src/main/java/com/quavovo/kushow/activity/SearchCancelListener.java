/*
 * Dismisses its dialog on the user search screen without any other action; the chosen option index
 * is ignored.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class SearchCancelListener implements Callbacks.OnSelectListener {
    final SearchUserActivity activity;

    SearchCancelListener(SearchUserActivity searchUserActivity) {
        this.activity = searchUserActivity;
    }

    @Override // com.quavovo.kushow.callback.Callbacks.OnSelectListener
    public void onSelect(CustomDialog dialog, int which) {
        dialog.cancel();
    }
}
