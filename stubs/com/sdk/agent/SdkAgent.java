// Stand-in for the analytics agent SdkAgent (not served by any registry): the process-kill notice is only logged, nothing is sent.
package com.sdk.agent;

import android.content.Context;
import android.util.Log;

public final class SdkAgent {
    private SdkAgent() {
    }

    public static void onKillProcess(Context context) {
        Log.d("SdkAgent", "kill process " + context.getPackageName());
    }
}
