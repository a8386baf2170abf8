/*
 * Tells SdkAgent the process is ending and then kills the current process;
 * SessionController.quitApp posts it to the main thread after a delay.
 */
package com.quavovo.kushow.util;

import com.sdk.agent.SdkAgent;
import com.quavovo.kushow.HSingApplication;

final class ProcessKillRunnable implements Runnable {

    @Override
    public void run() {
        SdkAgent.onKillProcess(HSingApplication.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
