/*
 * Starts a Facebook login from the login screen. The session is created only on the first click,
 * which also starts tracking and registers the login callback. Each later click reuses the same
 * session.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.util.FacebookSession;

class ThirdPartyLoginClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    ThirdPartyLoginClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.facebookSession == null) {
            activity.facebookSession = new FacebookSession();
            activity.facebookSession.getTracker().startTracking();
            activity.facebookSession.setListener(new ThirdPartyLoginCallback(this));
        }
        activity.facebookSession.login(activity);
    }
}
