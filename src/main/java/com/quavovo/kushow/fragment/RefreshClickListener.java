/*
 * Button handler for the network error prompt. It fetches friends again with the token last stored
 * on the fragment.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final FacebookInviteFragment fragment;

    RefreshClickListener(FacebookInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadFriends(fragment.fbAccessToken);
    }
}
