/*
 * Handler on the callback thread's looper; a what-0 message's string payload goes to
 * ProtoInterface.dispatchCallback, and other codes are ignored.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler {
    final CallbackThread callbackThread;

    CallbackHandler(CallbackThread thread) {
        this.callbackThread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.callbackThread.protoInterface.dispatchCallback((String)msg.obj);
                break;
        }
    }
}
