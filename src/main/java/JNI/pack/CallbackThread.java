/*
 * Runs a looper that parses native callbacks off the main thread; it installs a CallbackHandler
 * only when ProtoInterface.callbackHandler is null, then loops until quit.
 */
package JNI.pack;

import android.annotation.SuppressLint;
import android.os.Looper;

class CallbackThread extends Thread {
    final ProtoInterface protoInterface;

    CallbackThread(ProtoInterface pi, String threadName) {
        super(threadName);
        this.protoInterface = pi;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        super.run();
        // The CallbackHandler below binds to the current thread's looper, so Looper.prepare must
        // come first or the Handler constructor throws.
        Looper.prepare();
        if (protoInterface.callbackHandler == null) {
            protoInterface.callbackHandler = new CallbackHandler(this);
        }
        Looper.loop();
    }
}
