// Stand-in for the analytics library's agent class b_2 (not served by any registry): the setting, page and event calls the code makes are only logged, nothing is sent.
package com.d.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class b_2 {
    private static final String TAG = "Analytics";

    private b_2() {
    }

    /** A switch the application sets at start. */
    public static void a(boolean value) {
        Log.d(TAG, "setting " + value);
    }

    /** A page paused. */
    public static void a(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    /** A page resumed. */
    public static void b(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    /** The app came to the foreground. */
    public static void c(Context context) {
        Log.d(TAG, "foreground " + context.getPackageName());
    }

    public static void a(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "event " + eventId + " " + values);
    }
}
