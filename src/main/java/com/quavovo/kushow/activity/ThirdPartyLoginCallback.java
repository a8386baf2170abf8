/*
 * Completes a Facebook login by handing the auth token and name to the session controller with
 * login type 3, passing the login screen for both of its first two arguments.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.SessionController;

class ThirdPartyLoginCallback implements FacebookSession.LoginListener {
    final ThirdPartyLoginClickListener parent;

    ThirdPartyLoginCallback(ThirdPartyLoginClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onLoggedIn(String authToken, String userId, String name) {
        SessionController.loginWithMessage(parent.activity, parent.activity, 3, authToken, name);
    }
}
