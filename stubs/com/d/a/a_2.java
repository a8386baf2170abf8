// Stand-in for the analytics library's configuration class a_2 (not served by any registry): the switch the splash sets is only logged.
package com.d.a;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(boolean value) {
        Log.d("Analytics", "config " + value);
    }
}
