/*
 * After a Facebook login succeeds, starts the app session through SessionController with login
 * type 3, the open id and the access token, passing LoginActivity for both activity arguments.
 */
package com.quavovo.kushow.ui.activity.login;

import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.SessionController;

class ThirdPartyLoginListener implements FacebookSession.LoginListener {

    final LoginActivity activity;
    ThirdPartyLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoggedIn(String openId, String name, String accessToken) {
        SessionController.loginWithMessage(activity, activity,
                3, openId, accessToken);
    }
}
