/*
 * Receives the Graph "me" response for FacebookSession.loadProfile and copies the user object, its
 * id and name, and the requesting token's string into the session before notifying its listener. A
 * null object still overwrites user, but leaves the other fields unchanged and skips the listener.
 */
package com.quavovo.kushow.util;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

class ProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookSession owner;
    final AccessToken token;

    ProfileCallback(FacebookSession owner, AccessToken accessToken) {
        this.owner = owner;
        token = accessToken;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
        owner.user = jsonObject;
        if (owner.user != null) {
            owner.facebookId = owner.user.optString("id");
            owner.name = owner.user.optString("name");
            owner.accessToken = token.getToken();
            if (owner.listener != null) {
                owner.listener.onLoggedIn(owner.facebookId, owner.name, owner.accessToken);
            }
        }
    }
}
