/*
 * Runs on the keep-live thread. For what 0 it calls refreshKeepLive and, while keepLiveEnabled
 * stays true, reposts itself 10 ms later, forming a polling loop that stops at the first tick
 * after the flag clears. For what 1 it forwards room commands to KRoomJNI.dispatchMessage.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Message;

class KeepLiveHandler extends Handler {
    final ProtoInterface.KeepLiveThread keepLiveThread;



    KeepLiveHandler(ProtoInterface.KeepLiveThread thread) {
        this.keepLiveThread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (this.keepLiveThread.protoInterface.keepLiveEnabled) {
                    this.keepLiveThread.protoInterface.refreshKeepLive();
                    this.keepLiveThread.protoInterface.keepLiveHandler.sendEmptyMessageDelayed(0, 10);
                }
                break;
            case 1:
                KRoomJNI.dispatchMessage(msg);
                break;
        }
    }
}
