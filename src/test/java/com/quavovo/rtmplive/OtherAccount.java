package com.quavovo.rtmplive;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.natives.ProtoLink;
import stubs.server.Store;

/**
 * The second account of a live show test, on another phone: it talks to the room server as the room link does
 * (proto.room* with its uid and token) and keeps polling, as its app would, collecting the room events it is sent.
 */
final class OtherAccount {
    final int uid;
    private final Store store;
    private final List<JSONObject> events = new ArrayList<>();
    private volatile long since;
    private volatile int rid = -1;

    OtherAccount(Store store, int uid) {
        this.store = store;
        this.uid = uid;
    }

    JSONObject call(String action, Object... pairs) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        synchronized (store) {
            p.put("token", store.table("users").get(uid).getString("token"));
        }
        p.put("uid", uid);
        p.put("rid", rid);
        for (int i = 0; i < pairs.length; i += 2) {
            p.put((String) pairs[i], pairs[i + 1]);
        }
        return ProtoLink.call("127.0.0.1", action, p, 5000);
    }

    /** Creates (rid -1) or joins the room, then polls it every half second. */
    OtherAccount enter(int room, String name) throws IOException {
        JSONObject answer = room < 0 ? call("proto.roomCreate", "name", name) : call("proto.roomJoin", "rid", room);
        rid = answer.getJSONObject("join").getIntValue("roomId");
        since = answer.getLongValue("since");
        Thread t = new Thread(() -> {
            try {
                while (rid != -1) {
                    JSONObject a = call("proto.roomPoll", "since", since);
                    if (a.getIntValue("reason") != 0) {
                        break;
                    }
                    for (Object e : a.getJSONArray("events")) {
                        synchronized (events) {
                            events.add(((JSONObject) e).getJSONObject("event"));
                        }
                        since = ((JSONObject) e).getLongValue("seq");
                    }
                    Thread.sleep(500);
                }
            } catch (IOException | InterruptedException e) {
                rid = -1;
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    int rid() {
        return rid;
    }

    /** The room events of this method received, waiting up to 5 s for the first one. */
    List<JSONObject> events(int method) throws InterruptedException {
        for (int i = 0; i < 50 && received(method).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return received(method);
    }

    private List<JSONObject> received(int method) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (events) {
            for (JSONObject e : events) {
                if (e.getIntValue("method") == method) {
                    out.add(e);
                }
            }
        }
        return out;
    }
}
