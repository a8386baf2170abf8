/*
 * Runs the user search when the keyboard's search action is pressed.
 */
package com.quavovo.kushow.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchUserActivity activity;

    SearchEditorActionListener(SearchUserActivity searchUserActivity) {
        this.activity = searchUserActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.activity.doSearch();
        }
        // Returning false marks the action as not handled, so the editor's default handling still
        // applies, even after a search.
        return false;
    }
}
