/*
 * Receives a successful Facebook login from FacebookSession and copies the account id, name and
 * token onto the fragment. It then shows a binding dialog and starts binding that Facebook account
 * to the current app user in the background.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.FacebookApi;
import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.views.LoadingDialog;

class BindResultCallback implements FacebookSession.LoginListener {
    final FacebookInviteFragment fragment;

    BindResultCallback(FacebookInviteFragment frag) {
        fragment = frag;
    }

    @Override
    public void onLoggedIn(String fuid, String name, String token) {
        // These values are kept on the fragment so the refresh and reauthorize buttons can reuse
        // this token later.
        fragment.fbUid =fuid;
        fragment.fbName = name;
        fragment.fbAccessToken = token;
        LoadingDialog.show(fragment.getActivity(), R.string.binding);
        FacebookApi.bindFacebookInBackground(HSingApplication.getInstance().getUid(),
                HSingApplication.getInstance().getToken(), fragment.fbUid, fragment.fbAccessToken, fragment.fbName);
    }
}
