// Stand-in for the Facebook SDK's LoginManager (not served by any registry): opens the stand-in sign-in screen; its result, passed to any CallbackManager, sets the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;

import java.util.Collection;

public class LoginManager {
    /** Below 0x10000, as support fragments require. */
    static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
            CallbackManager.Impl.registerShared(REQUEST_CODE, (requestCode, resultCode, data) -> instance.onResult(resultCode, data));
        }
        return instance;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity(), permissions), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Permissions, audience and behavior appear only in the screen's text. No permission is asked
     * for or granted, unlike the SDK.
     */
    private Intent loginIntent(Context context, Collection<String> permissions) {
        String text = "Log in with Facebook\nPermissions: " + TextUtils.join(", ", permissions)
                + "\nAudience: " + defaultAudience + ", behavior: " + loginBehavior;
        return FacebookActivity.intent(context, FacebookActivity.MODE_LOGIN, text);
    }

    /**
     * Only a successful result sets the token. A cancel leaves it unchanged, and no
     * FacebookCallback is called.
     */
    private boolean onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_TOKEN)) {
            AccessToken.setCurrentAccessToken(new AccessToken(
                    data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID)));
        }
        return true;
    }
}
