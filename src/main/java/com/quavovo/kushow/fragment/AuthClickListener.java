/*
 * Button handler for the expired-authorization prompt. It reloads friends with the access token
 * last stored on the fragment.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

class AuthClickListener implements View.OnClickListener {
    final FacebookInviteFragment fragment;

    AuthClickListener(FacebookInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadFriends(fragment.fbAccessToken);
    }
}
