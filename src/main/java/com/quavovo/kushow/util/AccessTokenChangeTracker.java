/*
 * Reloads the owning FacebookSession's profile whenever the SDK reports that the current access
 * token changed, ignoring both the old and the new token values.
 */
package com.quavovo.kushow.util;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

class AccessTokenChangeTracker extends AccessTokenTracker {
    final FacebookSession owner;

    AccessTokenChangeTracker(FacebookSession owner) {
        this.owner = owner;
    }

    @Override
    protected void onCurrentAccessTokenChanged(
            AccessToken oldAccessToken,
            AccessToken currentAccessToken) {
        owner.loadProfile();
    }
}
