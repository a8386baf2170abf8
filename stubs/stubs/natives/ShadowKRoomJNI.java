// Stand-in for the proto-jni native library: KRoomJNI's natives (the live room link). Each request goes to the
// stand-in server's room side (POST /proto?action=proto.room*, stubs.server.RoomActions) at the host the app names,
// on the library's thread. The room's state (room info, owner, user count, roles, stream url) is kept here as the
// server last gave it, for the getters. Room events reach ProtoInterface.callbackProto as {callback_type 17,
// method 600..623, ...} in the form KRoomEventDispatcher reads (users, gifts and propers as JSON text); the
// poller fetches the events of the room the person is in.
package stubs.natives;

import JNI.pack.KRoomJNI;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Join failures: rescode 623 room not live, 401 session gone, 408 server unreachable. */
@Implements(value = KRoomJNI.class, isInAndroidSdk = false)
public class ShadowKRoomJNI {
    private static final JSONObject NONE = JSONObject.parseObject("{\"room\":{},\"owner\":{},\"userNum\":0,"
            + "\"roles\":{\"admin\":[],\"banned\":[]},\"url\":\"\"}");
    private static volatile String host;
    private static volatile int uid;
    private static volatile String token;
    private static volatile int rid = -1;
    private static volatile long since;
    private static volatile boolean connected;
    private static volatile JSONObject state = NONE;
    private static volatile String roomName = "";
    private static volatile String report = "";

    /** Between tests: out of any room. */
    @Resetter
    public static void reset() {
        rid = -1;
        connected = false;
        state = NONE;
        since = 0;
    }

    /** Called once by ProtoLink when it loads: the room event poller. */
    public static void start() {
        ProtoLink.addPoller(300, ShadowKRoomJNI::poll);
    }

    @Implementation
    protected static void createRoom(String ip, int uid, String nick, String avatar, String token, int vip, String vipstr) {
        Map<String, Object> p = person(nick, avatar, vip, vipstr);
        p.put("name", roomName == null ? "" : roomName);
        enter(ip, uid, token, "proto.roomCreate", p, -1);
    }

    @Implementation
    protected static void joinRoom(String ip, int uid, int ridid, String nick, String avatar, String token, int vip, String vipstr) {
        Map<String, Object> p = person(nick, avatar, vip, vipstr);
        p.put("rid", ridid);
        enter(ip, uid, token, "proto.roomJoin", p, ridid);
    }

    private static Map<String, Object> person(String nick, String avatar, int vip, String vipstr) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("nick", nick == null ? "" : nick);
        p.put("avatar", avatar == null ? "" : avatar);
        p.put("identity", vip);
        p.put("idenurl", vipstr == null ? "" : vipstr);
        return p;
    }

    /** Create or join on the library's thread: 600 and 606 on success, else 601. */
    private static void enter(String ip, int who, String key, String action, Map<String, Object> params, int wanted) {
        ProtoLink.post(() -> {
            long start = System.currentTimeMillis();
            JSONObject answer = null;
            int reason;
            if (!local(ip)) {
                reason = 408; // the stand-in reaches only this machine's server
            } else {
                params.put("uid", who);
                params.put("token", key == null ? "" : key);
                try {
                    answer = ProtoLink.call(ip, action, params, 10000);
                    reason = answer.getIntValue("reason");
                } catch (IOException e) {
                    reason = 408;
                }
            }
            report = "host=" + ip + ";action=" + action + ";reason=" + reason + ";ms=" + (System.currentTimeMillis() - start);
            if (reason != 0) {
                JSONObject failed = new JSONObject(true);
                failed.put("method", 601);
                failed.put("roomId", wanted);
                failed.put("rescode", reason);
                failed.put("reason", answer == null ? "room server unreachable" : answer.getString("error"));
                ProtoLink.callback(17, failed);
                return;
            }
            host = ip;
            uid = who;
            token = key;
            apply(answer.getJSONObject("state"));
            since = answer.getLongValue("since");
            rid = answer.getJSONObject("join").getIntValue("roomId");
            connected = true;
            JSONObject joined = new JSONObject(true);
            joined.put("method", 600);
            joined.putAll(answer.getJSONObject("join"));
            ProtoLink.callback(17, joined);
            JSONObject users = new JSONObject(true);
            users.put("method", 606);
            users.put("users", answer.getJSONArray("users").toJSONString());
            ProtoLink.callback(17, users);
        });
    }

    /** Only names and addresses of this machine (the hosts setting points the app's names here). */
    private static boolean local(String ip) {
        try {
            return ip != null && !ip.isEmpty() && InetAddress.getByName(ip).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    /** A request in the room; the answer, or null when not in a room or the server is unreachable. */
    private static JSONObject room(String action, Map<String, Object> params) {
        if (rid == -1) {
            return null;
        }
        params.put("uid", uid);
        params.put("token", token);
        params.put("rid", rid);
        try {
            JSONObject answer = ProtoLink.call(host, action, params, 10000);
            if (answer.containsKey("state")) {
                apply(answer.getJSONObject("state"));
            }
            return answer;
        } catch (IOException e) {
            return null;
        }
    }

    private static void send(String action, Object... pairs) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        ProtoLink.post(() -> room(action, params));
    }

    private static void apply(JSONObject s) {
        if (s != null) {
            state = s;
        }
    }

    @Implementation
    protected static void pause() {
        send("proto.roomPause");
    }

    @Implementation
    protected static void comeback() {
        send("proto.roomComeback");
    }

    /** Leaves the room; the owner, whose leaving ends the show, gets its totals as 609. */
    @Implementation
    protected static void leaveRoom() {
        if (rid == -1) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        ProtoLink.post(() -> {
            JSONObject answer = room("proto.roomLeave", params);
            rid = -1;
            connected = false;
            state = NONE;
            if (answer != null && answer.containsKey("stats")) {
                JSONObject stats = new JSONObject(true);
                stats.put("method", 609);
                stats.putAll(answer.getJSONObject("stats"));
                ProtoLink.callback(17, stats);
            }
        });
    }

    @Implementation
    protected static void destroy() {
        leaveRoom();
    }

    /** type: 0 chat, 3 paid bullet, 4 follow, 5 share, 6 and 7 line change; destId 0 is everyone. */
    @Implementation
    protected static void sendTxt(int destId, String json, int type) {
        send("proto.roomText", "to", destId, "msg", json == null ? "" : json, "type", type);
    }

    /** As the app calls it: (gift id, image url, name, price, count, session). */
    @Implementation
    protected static boolean sendGift(int destId, String giftId, String sign, int num, int width, String jsonExtra) {
        send("proto.roomGift", "giftId", destId, "url", giftId == null ? "" : giftId, "name", sign == null ? "" : sign,
                "price", num, "num", width, "session", jsonExtra == null ? "" : jsonExtra);
        return rid != -1;
    }

    /** As the app calls it: (flowers sent now, free flowers left). */
    @Implementation
    protected static boolean flower(int destId, int count) {
        send("proto.roomFlower", "sent", destId, "remain", count);
        return rid != -1;
    }

    @Implementation
    protected static void praise() {
        send("proto.roomPraise");
    }

    @Implementation
    protected static int getUserNum() {
        return state.getIntValue("userNum");
    }

    /** The next page of the room's users, answered as 608; the app passes (offset, count). */
    @Implementation
    protected static void getUserListMore(int myRole, int getNum) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", myRole);
        params.put("num", getNum);
        ProtoLink.post(() -> {
            JSONObject answer = room("proto.roomUsers", params);
            if (answer != null && answer.getIntValue("reason") == 0) {
                JSONObject page = new JSONObject(true);
                page.put("method", 608);
                page.put("users", answer.getJSONArray("users").toJSONString());
                page.put("start", myRole);
                ProtoLink.callback(17, page);
            }
        });
    }

    @Implementation
    protected static String getRoles() {
        return state.getJSONObject("roles").toJSONString();
    }

    @Implementation
    protected static String getOwner() {
        return state.getJSONObject("owner").toJSONString();
    }

    @Implementation
    protected static String getRoomInfo() {
        return state.getJSONObject("room").toJSONString();
    }

    @Implementation
    protected static String getUrl() {
        return state.getString("url");
    }

    @Implementation
    protected static String getReportContent() {
        return report;
    }

    /** op: 10001 make manager, 1 cancel it, 10002 mute, 2 unmute; answered as 617 (done) or 616 (refused). */
    @Implementation
    protected static boolean setRole(int target, int op) {
        if (rid == -1) {
            return false;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("target", target);
        params.put("op", op);
        ProtoLink.post(() -> {
            JSONObject answer = room("proto.roomSetRole", params);
            int reason = answer == null ? 408 : answer.getIntValue("reason");
            JSONObject result = new JSONObject(true);
            result.put("method", reason == 0 ? 617 : 616);
            if (reason == 0) {
                result.put("uid", target);
            } else {
                result.put("rescode", reason);
            }
            result.put("opcode", op);
            ProtoLink.callback(17, result);
        });
        return true;
    }

    /** Bit 1: manager, bit 2: muted. */
    @Implementation
    protected static int getRole(int who) {
        JSONObject roles = state.getJSONObject("roles");
        return (has(roles.getJSONArray("admin"), who) ? 1 : 0) | (has(roles.getJSONArray("banned"), who) ? 2 : 0);
    }

    private static boolean has(JSONArray users, int who) {
        for (int i = 0; users != null && i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("uid") == who) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static void setRoomName(String value) {
        roomName = value;
    }

    @Implementation
    protected static boolean isRoomConnected() {
        return rid != -1 && connected;
    }

    /** Fetches the room's new events; a lost server is told once as 621 (link down). */
    private static void poll() {
        int polled = rid;
        if (polled == -1) {
            return;
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("since", since);
        JSONObject answer = room("proto.roomPoll", params);
        if (polled != rid) {
            return; // left or moved meanwhile
        }
        if (answer == null) {
            if (connected) {
                connected = false;
                JSONObject lost = new JSONObject(true);
                lost.put("method", 621);
                ProtoLink.callback(17, lost);
            }
            return;
        }
        connected = answer.getIntValue("reason") == 0;
        if (!connected) {
            return;
        }
        for (Object e : answer.getJSONArray("events")) {
            JSONObject event = (JSONObject) e;
            since = Math.max(since, event.getLongValue("seq"));
            JSONObject body = new JSONObject(true);
            body.putAll(event.getJSONObject("event"));
            ProtoLink.callback(17, body);
        }
    }
}
