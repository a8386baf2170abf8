/*
 * Runs a Runnable about 16 ms after postRunnable by wrapping it as message 1000, which
 * handleMessage unwraps and runs; a null object is skipped.
 */
package com.quavovo.kushow.views;

import android.os.Handler;
import android.os.Message;

public class DelayedRunner {
    /**
     * Created during class initialization, so it uses the looper of the thread that first touches
     * DelayedRunner.
     */
    private final static Handler handler = new RunnableMessageHandler();

    private static class RunnableMessageHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null)
                        ((Runnable) msg.obj).run();
                    break;
            }
        }
    }

    public static void postRunnable(Runnable runnable) {
        Message message = handler.obtainMessage(1000, runnable);
        handler.sendMessageDelayed(message, 16);
    }
}
