// Stand-in for the proto-jni native library: IMInterface's natives (one-to-one messages and notices). talkto hands
// the message to the stand-in server (proto.talkto, on the library's thread) and answers with the request result
// {callback_type 8, request_id, reason}. Its poller fetches the logged-in person's inbox (proto.imPoll) and
// delivers each message as {callback_type 3, method 2, type, sub_type, uid, name, timestamp, body, info}, after the
// link event {callback_type 3, method 1, sub_type 1} (0 when the server is lost) once in each session.
package stubs.natives;

import JNI.pack.IMInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** talkto: a request id, or 0 when no one is logged in. Reasons: 0 sent, 400 empty, 401 session gone, 404 no such user, 503 no server. */
@Implements(value = IMInterface.class, isInAndroidSdk = false)
public class ShadowIMInterface {
    private static final AtomicInteger REQUESTS = new AtomicInteger();
    private static volatile String myName = "";
    /** The session (ProtoLink.epoch) whose link event was sent, -1 for none. */
    private static volatile int linkedEpoch = -1;

    /** Called once by ProtoLink when it loads: the inbox poller. */
    public static void start() {
        ProtoLink.addPoller(500, ShadowIMInterface::poll);
    }

    @Implementation
    protected static int talkto(int toUid, int msgType, String message, String appinfo) {
        if (!ProtoLink.loggedIn()) {
            return 0;
        }
        int id = REQUESTS.incrementAndGet();
        ProtoLink.post(() -> {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("to", toUid);
            params.put("type", msgType);
            params.put("body", message == null ? "" : message);
            params.put("info", appinfo == null ? "" : appinfo);
            params.put("name", myName);
            int reason;
            try {
                JSONObject answer = ProtoLink.call("proto.talkto", params);
                reason = answer == null ? 401 : answer.getIntValue("reason");
            } catch (IOException e) {
                reason = 503;
            }
            JSONObject result = new JSONObject(true);
            result.put("request_id", id);
            result.put("reason", reason);
            ProtoLink.callback(8, result);
        });
        return id;
    }

    /** Keeps the own nick ({"name": ...}) that messages are sent under. */
    @Implementation
    protected static int setMyName(String path) {
        try {
            myName = JSON.parseObject(path).getString("name");
            return 0;
        } catch (RuntimeException e) {
            return 400;
        }
    }

    private static void poll() {
        int epoch = ProtoLink.epoch();
        if (!ProtoLink.loggedIn()) {
            linkedEpoch = -1;
            return;
        }
        JSONObject answer;
        try {
            answer = ProtoLink.call("proto.imPoll", new LinkedHashMap<>());
        } catch (IOException e) {
            if (linkedEpoch != -1) {
                linkedEpoch = -1;
                ProtoLink.callback(3, link(0));
            }
            return;
        }
        if (answer == null || answer.getIntValue("reason") != 0) {
            return;
        }
        if (linkedEpoch != epoch) {
            linkedEpoch = epoch;
            ProtoLink.callback(3, link(1));
        }
        for (Object m : answer.getJSONArray("messages")) {
            JSONObject event = new JSONObject(true);
            event.put("method", 2);
            event.putAll((JSONObject) m);
            ProtoLink.callback(3, event);
        }
    }

    private static JSONObject link(int subType) {
        JSONObject event = new JSONObject(true);
        event.put("method", 1);
        event.put("sub_type", subType);
        return event;
    }
}
