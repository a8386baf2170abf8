// Stand-in for the Facebook SDK's FacebookSdk (not served by any registry): keeps the application context for the other stand-ins.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Null until sdkInitialize has run. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
