/*
 * Button handler for the bind prompt. It starts the Facebook login that leads to binding the
 * account.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

class BindClickListener implements View.OnClickListener {
    final FacebookInviteFragment fragment;

    BindClickListener(FacebookInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startBinding();
    }
}
