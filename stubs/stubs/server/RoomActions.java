// Stand-in for the app's backend: the live room server that the proto-jni room link talks to
// (stubs.natives.ShadowKRoomJNI, POST /proto?action=proto.room*). It holds each room's state in the store:
// "rooms" {rid (the owner's uid), owner, name, pic, status live|paused|closed, createTime (s), praise, tickets, flower_all, admins,
// banned, visitors}, "roomMembers" {rid, uid, nick, avatar, identity, idenurl, seen (the last request; a row without it, from
// the data file, stays)}, and "roomEvents"
// {id = seq, rid, to (0 everyone), skip, event}, the events each member fetches with proto.roomPoll in the form
// KRoomEventDispatcher reads (methods 600..623, users and gifts as JSON text). Answers {"reason":0,...} or
// {"reason":code,"error":..}.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class RoomActions {
    /** The most managers a room may have (more: rescode 625). */
    static final int MAX_ADMINS = 3;
    /** A member that has not polled for this long has left (its app is gone). */
    static final long GONE_MS = 20000;
    static final int FREE_FLOWERS = 5;

    private RoomActions() {
    }

    public static void register() {
        Actions.action("proto.roomCreate", (req, s) -> enter(req, s, true));
        Actions.action("proto.roomJoin", (req, s) -> enter(req, s, false));
        Actions.action("proto.roomLeave", RoomActions::leave);
        Actions.action("proto.roomPause", (req, s) -> stage(req, s, "paused", 613));
        Actions.action("proto.roomComeback", (req, s) -> stage(req, s, "live", 614));
        Actions.action("proto.roomText", RoomActions::text);
        Actions.action("proto.roomGift", RoomActions::gift);
        Actions.action("proto.roomFlower", RoomActions::flower);
        Actions.action("proto.roomPraise", RoomActions::praise);
        Actions.action("proto.roomUsers", RoomActions::users);
        Actions.action("proto.roomSetRole", RoomActions::setRole);
        Actions.polled("proto.roomPoll", RoomActions::poll);
    }

    static Reply fail(int reason, String error) {
        JSONObject out = ProtoActions.reason(reason);
        out.put("error", error);
        return Reply.json(out);
    }

    /** The member row of the caller in its room, or null. */
    static JSONObject member(Store s, int rid, int uid) {
        for (JSONObject m : s.table("roomMembers").where("rid", rid)) {
            if (m.getIntValue("uid") == uid) {
                return m;
            }
        }
        return null;
    }

    /** A user as the room shows it: {uid, nick, avatar, propers {identity, idenurl, ticket}}. */
    static JSONObject user(Store s, JSONObject room, int uid) {
        JSONObject m = room == null ? null : member(s, room.getIntValue("rid"), uid);
        JSONObject u = s.table("users").get(uid);
        JSONObject out = new JSONObject(true);
        out.put("uid", uid);
        out.put("nick", m != null ? m.getString("nick") : u == null ? "" : u.getString("nick"));
        out.put("avatar", m != null ? m.getString("avatar") : u == null ? "" : u.getString("headImg"));
        JSONObject propers = new JSONObject(true);
        propers.put("identity", m == null ? 0 : m.getIntValue("identity"));
        propers.put("idenurl", m == null ? "" : m.getString("idenurl"));
        propers.put("ticket", room == null ? 0 : ticketsFrom(s, room, uid));
        out.put("propers", propers);
        return out;
    }

    /** What uid gave the owner in this show (coins). */
    static int ticketsFrom(Store s, JSONObject room, int uid) {
        int sum = 0;
        for (JSONObject g : s.table("roomGifts").where("rid", room.getIntValue("rid"))) {
            if (g.getIntValue("from") == uid && g.getLongValue("time") >= room.getLongValue("createTime") * 1000) {
                sum += g.getIntValue("coins");
            }
        }
        return sum;
    }

    static void event(Store s, JSONObject room, int to, int skip, JSONObject event) {
        JSONObject row = new JSONObject(true);
        row.put("rid", room.getIntValue("rid"));
        row.put("to", to);
        row.put("skip", skip);
        row.put("event", event);
        s.table("roomEvents").insert(row);
    }

    static JSONObject body(int method, Object... pairs) {
        JSONObject e = new JSONObject(true);
        e.put("method", method);
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            e.put((String) pairs[i], v instanceof JSONObject || v instanceof JSONArray ? ((com.alibaba.fastjson.JSON) v).toJSONString() : v);
        }
        return e;
    }

    static int lastSeq(Store s) {
        List<JSONObject> all = s.table("roomEvents").all();
        return all.isEmpty() ? 0 : all.get(all.size() - 1).getIntValue("id");
    }

    /** The members other than the owner, in joining order. */
    static JSONArray watchers(Store s, JSONObject room, int start, int num) {
        JSONArray out = new JSONArray();
        int i = 0;
        for (JSONObject m : s.table("roomMembers").where("rid", room.getIntValue("rid"))) {
            if (m.getIntValue("uid") != room.getIntValue("owner") && i++ >= start && out.size() < num) {
                out.add(user(s, room, m.getIntValue("uid")));
            }
        }
        return out;
    }

    static JSONArray people(Store s, JSONObject room, String key) {
        JSONArray out = new JSONArray();
        JSONArray uids = room.getJSONArray(key);
        for (int i = 0; uids != null && i < uids.size(); i++) {
            out.add(user(s, room, uids.getIntValue(i)));
        }
        return out;
    }

    /** What the room link keeps for its getters. */
    static JSONObject state(Store s, JSONObject room) {
        JSONObject owner = user(s, room, room.getIntValue("owner"));
        JSONObject info = new JSONObject(true);
        info.put("roomId", room.getIntValue("rid"));
        info.put("name", room.getString("name"));
        info.put("ownerNick", owner.getString("nick"));
        info.put("ownerAvatar", owner.getString("avatar"));
        info.put("owner", room.getIntValue("owner"));
        info.put("tickets", String.valueOf(room.getIntValue("tickets")));
        info.put("flower_all", String.valueOf(room.getIntValue("flower_all")));
        JSONObject roles = new JSONObject(true);
        roles.put("admin", people(s, room, "admins"));
        roles.put("banned", people(s, room, "banned"));
        JSONObject out = new JSONObject(true);
        out.put("room", info);
        out.put("owner", owner);
        out.put("userNum", watchers(s, room, 0, Integer.MAX_VALUE).size());
        out.put("roles", roles);
        out.put("url", "rtmp://live.service.example/live/" + room.getIntValue("rid"));
        return out;
    }

    static boolean in(JSONObject room, String key, int uid) {
        JSONArray a = room.getJSONArray(key);
        return a != null && a.contains(uid);
    }

    /** proto.roomCreate (the owner goes live in its room) and proto.roomJoin {rid}. */
    static Object enter(Req req, Store s, boolean create) {
        JSONObject u = s.userByToken(req.num("uid", 0), req.str("token"));
        if (u == null) {
            return fail(401, "not logged in");
        }
        int uid = u.getIntValue("uid");
        JSONObject room = create ? s.table("rooms").first("owner", uid) : s.table("rooms").get(req.num("rid", -1));
        if (create) {
            if (room == null) {
                room = new JSONObject(true);
                room.put("rid", uid); // a host's room has the host's uid as its id, as the app takes it
                room.put("owner", uid);
                room.put("admins", new JSONArray());
                room.put("banned", new JSONArray());
                s.table("rooms").insert(room);
            }
            if (!"live".equals(room.getString("status")) && !"paused".equals(room.getString("status"))) {
                room.put("createTime", System.currentTimeMillis() / 1000); // a new show
                room.put("praise", 0);
                room.put("tickets", 0);
                room.put("flower_all", 0);
                room.put("visitors", new JSONArray());
            }
            room.put("status", "live");
            room.put("name", req.str("name", ""));
            room.put("pic", u.getString("livePic") != null ? u.getString("livePic") : u.getString("headImg"));
        } else if (room == null || !"live".equals(room.getString("status")) && !"paused".equals(room.getString("status"))) {
            return fail(623, "the room is not live");
        }
        norm(room);
        int rid = room.getIntValue("rid");
        JSONObject m = member(s, rid, uid);
        boolean fresh = m == null;
        if (fresh) {
            m = new JSONObject(true);
            m.put("rid", rid);
            m.put("uid", uid);
            s.table("roomMembers").insert(m);
        }
        m.put("nick", req.str("nick", u.getString("nick")));
        m.put("avatar", req.str("avatar", u.getString("headImg")));
        m.put("identity", req.num("identity", 0));
        m.put("idenurl", req.str("idenurl", ""));
        m.put("seen", System.currentTimeMillis());
        if (!room.getJSONArray("visitors").contains(uid) && uid != room.getIntValue("owner")) {
            room.getJSONArray("visitors").add(uid);
        }
        if (fresh && uid != room.getIntValue("owner")) {
            event(s, room, 0, uid, body(602, "user", user(s, room, uid)));
        }
        JSONObject propers = new JSONObject(true);
        propers.put("tips_price", 1);
        propers.put("remain_flower", u.containsKey("freeFlowers") ? u.getIntValue("freeFlowers") : FREE_FLOWERS);
        propers.put("max_flower", FREE_FLOWERS);
        propers.put("new_gift", "");
        propers.put("timelong", System.currentTimeMillis() / 1000 - room.getLongValue("createTime"));
        JSONObject join = new JSONObject(true);
        join.put("roomId", rid);
        join.put("status", "paused".equals(room.getString("status")) ? 1 : 0);
        join.put("role", uid == room.getIntValue("owner") ? 2 : in(room, "admins", uid) ? 1 : 0);
        join.put("op", in(room, "banned", uid) ? 1 : 0);
        join.put("propers", propers.toJSONString());
        JSONObject out = ProtoActions.reason(0);
        out.put("join", join);
        out.put("users", watchers(s, room, 0, 20));
        out.put("state", state(s, room));
        out.put("since", lastSeq(s));
        StandInServer.log("user " + uid + (create ? " went live in room " : " joined room ") + rid);
        return Reply.json(out);
    }

    /** A room from the data file gets the lists a room keeps. */
    static void norm(JSONObject room) {
        for (String k : new String[]{"admins", "banned", "visitors"}) {
            room.putIfAbsent(k, new JSONArray());
        }
    }

    /** The caller's room and member row for a room request, or a failure. */
    static Object[] inRoom(Req req, Store s) {
        JSONObject u = s.userByToken(req.num("uid", 0), req.str("token"));
        if (u == null) {
            return new Object[]{fail(401, "not logged in")};
        }
        JSONObject room = s.table("rooms").get(req.num("rid", -1));
        if (room != null) {
            norm(room);
        }
        JSONObject m = room == null ? null : member(s, room.getIntValue("rid"), u.getIntValue("uid"));
        if (m == null) {
            return new Object[]{fail(404, "not in this room")};
        }
        m.put("seen", System.currentTimeMillis());
        return new Object[]{null, room, m, u};
    }

    static JSONObject ok(Store s, JSONObject room) {
        JSONObject out = ProtoActions.reason(0);
        out.put("state", state(s, room));
        return out;
    }

    /** The show's totals, for the owner's summary (609). */
    static JSONObject stats(Store s, JSONObject room) {
        JSONObject st = new JSONObject(true);
        st.put("praiseCnt", room.getIntValue("praise"));
        st.put("tickets", room.getIntValue("tickets"));
        st.put("timelong", (int) (System.currentTimeMillis() / 1000 - room.getLongValue("createTime")));
        st.put("total", room.getJSONArray("visitors").size());
        st.put("flower", room.getIntValue("flower_all"));
        return st;
    }

    /** Removes a member: the owner's leaving ends the show (610 to the others, who are let go). */
    static JSONObject remove(Store s, JSONObject room, JSONObject m) {
        int uid = m.getIntValue("uid");
        s.table("roomMembers").remove(m.getIntValue("id"));
        if (uid != room.getIntValue("owner")) {
            event(s, room, 0, uid, body(603, "user", user(s, room, uid)));
            return null;
        }
        room.put("status", "closed");
        event(s, room, 0, uid, body(610));
        for (JSONObject other : s.table("roomMembers").where("rid", room.getIntValue("rid"))) {
            other.put("leaving", true);
        }
        StandInServer.log("room " + room.getIntValue("rid") + " closed by its owner");
        return stats(s, room);
    }

    static Object leave(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject stats = remove(s, (JSONObject) r[1], (JSONObject) r[2]);
        JSONObject out = ProtoActions.reason(0);
        if (stats != null) {
            out.put("stats", stats);
        }
        return Reply.json(out);
    }

    /** The owner steps away (paused, 613) or comes back (live, 614). */
    static Object stage(Req req, Store s, String status, int method) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        if (uid != room.getIntValue("owner")) {
            return fail(403, "not the owner");
        }
        room.put("status", status);
        event(s, room, 0, uid, body(method));
        return Reply.json(ok(s, room));
    }

    /** {to, msg, type}: 605 to the others; a muted member's chat (types 0 and 3) is refused. */
    static Object text(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        int type = req.num("type", 0);
        if ((type == 0 || type == 3) && in(room, "banned", uid)) {
            return fail(403, "muted");
        }
        int to = req.num("to", 0);
        JSONObject target = to == 0 ? new JSONObject() : user(s, room, to);
        event(s, room, 0, uid, body(605, "from", user(s, room, uid), "to", target, "msg", req.str("msg", ""), "type", type));
        return Reply.json(ok(s, room));
    }

    /** {giftId, url, name, price, num, session}: 611 to the others (paid for through SendGift). */
    static Object gift(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        String session = req.str("session", "");
        JSONObject gift = new JSONObject(true);
        gift.put("giftId", req.num("giftId", 0));
        gift.put("name", req.str("name", ""));
        gift.put("price", req.num("price", 0));
        gift.put("url", req.str("url", ""));
        gift.put("session", session);
        gift.put("type", "1".equals(session) ? 1 : 2);
        event(s, room, 0, uid, body(611, "from", user(s, room, uid), "to", user(s, room, room.getIntValue("owner")),
                "gift", gift, "num", req.num("num", 1)));
        return Reply.json(ok(s, room));
    }

    /** {sent, remain}: flowers given now are counted (and shown as hearts, 623); the free ones left are kept. */
    static Object flower(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        JSONObject u = (JSONObject) r[3];
        int sent = Math.max(0, req.num("sent", 0));
        u.put("freeFlowers", Math.max(0, Math.min(FREE_FLOWERS, req.num("remain", FREE_FLOWERS))));
        if (sent > 0) {
            room.put("flower_all", room.getIntValue("flower_all") + sent);
            JSONObject g = new JSONObject(true);
            g.put("rid", room.getIntValue("rid"));
            g.put("from", u.getIntValue("uid"));
            g.put("to", room.getIntValue("owner"));
            g.put("coins", 0);
            g.put("flowers", sent);
            g.put("time", System.currentTimeMillis());
            s.table("roomGifts").insert(g);
            event(s, room, 0, u.getIntValue("uid"), body(623, "from", user(s, room, u.getIntValue("uid")), "num", sent));
        }
        return Reply.json(ok(s, room));
    }

    static Object praise(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        room.put("praise", room.getIntValue("praise") + 1);
        event(s, room, 0, uid, body(623, "from", user(s, room, uid), "num", room.getIntValue("praise")));
        return Reply.json(ok(s, room));
    }

    /** {start, num}: a page of the watchers. */
    static Object users(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject out = ok(s, (JSONObject) r[1]);
        out.put("users", watchers(s, (JSONObject) r[1], Math.max(0, req.num("start", 0)), Math.max(0, req.num("num", 20))));
        return Reply.json(out);
    }

    /**
     * {target, op}: 10001 makes a manager and 1 cancels it (the owner only; at most MAX_ADMINS, else 625); 10002
     * mutes and 2 unmutes (the owner, or a manager for someone who is neither owner nor manager). 615 to all.
     */
    static Object setRole(Req req, Store s) {
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        JSONObject room = (JSONObject) r[1];
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        int target = req.num("target", 0);
        int op = req.num("op", 0);
        boolean owner = uid == room.getIntValue("owner");
        if (s.table("users").get(target) == null || target == room.getIntValue("owner")) {
            return fail(404, "no such user");
        }
        JSONArray admins = room.getJSONArray("admins");
        JSONArray banned = room.getJSONArray("banned");
        if (op == 10001 || op == 1) {
            if (!owner) {
                return fail(403, "only the owner sets managers");
            }
            if (op == 10001 && !admins.contains(target) && admins.size() >= MAX_ADMINS) {
                return fail(625, "too many managers");
            }
            admins.remove((Object) target);
            if (op == 10001) {
                admins.add(target);
            }
        } else if (op == 10002 || op == 2) {
            if (!owner && !(in(room, "admins", uid) && !in(room, "admins", target))) {
                return fail(403, "not allowed");
            }
            banned.remove((Object) target);
            if (op == 10002) {
                banned.add(target);
            }
        } else {
            return fail(400, "unknown op " + op);
        }
        event(s, room, 0, 0, body(615, "uid", target, "opcode", op));
        return Reply.json(ok(s, room));
    }

    /** {since}: the caller's events after since, and the room's state; members gone quiet are let go first. */
    static Object poll(Req req, Store s) {
        JSONObject room = s.table("rooms").get(req.num("rid", -1));
        if (room != null) {
            for (JSONObject m : s.table("roomMembers").where("rid", room.getIntValue("rid"))) {
                if (m.containsKey("seen") && System.currentTimeMillis() - m.getLongValue("seen") > GONE_MS && !m.getBooleanValue("leaving")) {
                    if (m.getIntValue("uid") == room.getIntValue("owner")) {
                        s.table("roomMembers").remove(m.getIntValue("id"));
                        room.put("status", "paused");
                        event(s, room, 0, m.getIntValue("uid"), body(613));
                    } else {
                        remove(s, room, m);
                    }
                }
            }
        }
        Object[] r = inRoom(req, s);
        if (r[0] != null) {
            return r[0];
        }
        int uid = ((JSONObject) r[2]).getIntValue("uid");
        long since = req.num("since", 0);
        JSONArray events = new JSONArray();
        for (JSONObject e : s.table("roomEvents").where("rid", room.getIntValue("rid"))) {
            if (e.getIntValue("id") > since && e.getIntValue("skip") != uid && (e.getIntValue("to") == 0 || e.getIntValue("to") == uid)) {
                JSONObject out = new JSONObject(true);
                out.put("seq", e.getIntValue("id"));
                out.put("event", e.getJSONObject("event"));
                events.add(out);
            }
        }
        if (((JSONObject) r[2]).getBooleanValue("leaving")) {
            s.table("roomMembers").remove(((JSONObject) r[2]).getIntValue("id"));
        }
        JSONObject out = ok(s, room);
        out.put("events", events);
        return Reply.json(out);
    }
}
