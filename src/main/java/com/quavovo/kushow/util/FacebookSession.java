/*
 * Login runs through the SDK's LoginManager with a fixed list of read permissions. The
 * AccessTokenChangeTracker created in the constructor calls loadProfile when the token changes,
 * and loadProfile sends an asynchronous Graph "me" request. ProfileCallback then writes user,
 * facebookId, name and accessToken back into this object and notifies the listener, so those
 * fields stay empty until that request completes.
 */
package com.quavovo.kushow.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Logs in to Facebook from an Activity or Fragment and keeps the user's id, name and access token.
 * Set a listener before login to be notified when the profile has been loaded.
 */
public class FacebookSession {
    /**
     * Joins to "id,name", the only profile fields the Graph request asks for.
     */
    private static final String PROFILE_FIELDS = TextUtils.join(",", new String[]{"id", "name"});

    private LoginManager loginManager;
    private ArrayList<String> permissions = new ArrayList<String>();
    private AccessTokenTracker tracker;
    LoginListener listener;
    JSONObject user;

    String facebookId;
    String name;
    String accessToken;

    public FacebookSession() {
        permissions.add("public_profile");
        permissions.add("user_friends");
        permissions.add("email");
        // loginManager is still null here, so getLoginManager fetches the SDK singleton; the
        // audience and login behavior set next therefore apply to that shared instance.
        loginManager = getLoginManager();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        tracker = new AccessTokenChangeTracker(this);
    }

    final void loadProfile() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token nothing is requested and the listener is never called.
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new ProfileCallback(this, accessToken));
            Bundle parameters = new Bundle();
            parameters.putString("fields", PROFILE_FIELDS);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        }
    }

    public void login(Activity activity) {
        loginManager.logInWithReadPermissions(activity, permissions);
    }

    public void login(Fragment fragment) {
        loginManager.logInWithReadPermissions(fragment, permissions);
    }

    public void setListener(LoginListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public AccessTokenTracker getTracker() {
        return tracker;
    }

    LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    public interface LoginListener {
        void onLoggedIn(String facebookId, String name, String accessToken);
    }
}
