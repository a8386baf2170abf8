/*
 * Main-looper handler that dispatchCallback posts to for callback types 1 and 17. Type 1 cancels
 * any pending relogin timer, updates login state, then notifies LoginDispatcher. Type 17 goes to
 * KRoomEventDispatcher.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.kushow.event.KRoomEventDispatcher;
import com.quavovo.kushow.event.LoginDispatcher;

import org.json.JSONObject;

class ProtoCallbackHandler extends Handler {
    final ProtoInterface protoInterface;

    ProtoCallbackHandler(Looper looper, ProtoInterface pi) {
        super(looper);
        this.protoInterface = pi;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                protoInterface.cancelReloginTimer();
                protoInterface.handleLoginStatus((JSONObject)msg.obj);
                LoginDispatcher.getInstance().dispatch((JSONObject)msg.obj);
                break;
            case 17:
                KRoomEventDispatcher.getInstance().dispatchEvent((JSONObject)msg.obj);
                break;
        }
    }
}
