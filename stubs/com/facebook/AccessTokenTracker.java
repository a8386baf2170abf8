// Stand-in for the Facebook SDK's AccessTokenTracker (not served by any registry): tracks from construction until stopTracking().
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final CopyOnWriteArrayList<AccessTokenTracker> TRACKERS = new CopyOnWriteArrayList<>();

    /**
     * This stub skips the SDK-initialized check, unlike the Facebook SDK, which throws before
     * sdkInitialize.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        TRACKERS.addIfAbsent(this);
    }

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void notifyTrackers(final AccessToken oldToken, final AccessToken newToken) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AccessTokenTracker tracker : TRACKERS) {
                tracker.onCurrentAccessTokenChanged(oldToken, newToken);
            }
        });
    }
}
