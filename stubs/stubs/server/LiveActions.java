// Stand-in for the app's backend: the live show side over HTTP (ApiUrls.liveUrl, roomRankUrl, liveRouteUrl): the
// list of live rooms (liveUrl with no action), paid bullets (sendtips), the host's verification and cover
// (live.GetVerifyStatus, live.PhotoUpdate), songs (liveMusic.*, the "liveMusic" table {id, name, artist, music,
// lyric, music_size, erlo}), gifts (the "gifts" catalogue {id, name, image, price, type 1 single or 2 combo,
// free 0/1}, "ownedGifts" {uid, gid, num}, "packets" {uid, addtime, context [gifts]}), what each one gave
// ("roomGifts" {rid, from, to, coins, flowers, time}, ranked by kroom.getrank/getflowerrank and
// GetDevoteUserList), the push routes (kroom.liveroute, config "liveRoutes") and the rooms' stat reports. Gifts
// and bullets are paid from the user's wallet ("walletBalance", the coins bought; "coin" are the beans earned).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LiveActions {
    private LiveActions() {
    }

    public static void register() {
        Actions.path("/index.php", LiveActions::liveList);
        Actions.action("sendtips", LiveActions::sendTips);
        Actions.action("live.GetVerifyStatus", LiveActions::verifyStatus);
        Actions.action("live.PhotoUpdate", LiveActions::photoUpdate);
        Actions.action("liveMusic.getHotMusic", (req, s) -> songs(req, s, null));
        Actions.action("liveMusic.searchMusic", (req, s) -> songs(req, s, req.str("query", "")));
        Actions.action("GetGiftList", LiveActions::giftList);
        Actions.action("GetOwnedGift", LiveActions::ownedGifts);
        Actions.action("SendGift", LiveActions::sendGift);
        Actions.action("Unpack", LiveActions::unpack);
        Actions.action("GetDevoteUserList", LiveActions::devoteUsers);
        Actions.action("kroom.getrank", (req, s) -> rank(req, s, "coins"));
        Actions.action("kroom.getflowerrank", (req, s) -> rank(req, s, "flowers"));
        Actions.action("kroom.liveroute", LiveActions::routes);
        Actions.action("rkroom.stat", LiveActions::stat);
        Actions.path("/live/verify.html", (req, s) -> Reply.bytes(200, "text/html; charset=utf-8",
                "<html><body><h3>Host verification</h3><p>Your request to host live shows is being reviewed.</p></body></html>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    static Reply noUser() {
        return Reply.error(10001, "uid and token do not match");
    }

    /** Rooms that are live (type 1 followed, 2 other) or on a break (3 followed, 4 other), newest first. */
    static Object liveList(Req req, Store s) {
        if (req.has("a")) {
            return Reply.error(404, "no such action: " + req.str("a") + "." + req.str("m"));
        }
        JSONObject me = AccountActions.self(req, s);
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject room : s.table("rooms").all()) {
            if ("live".equals(room.getString("status")) || "paused".equals(room.getString("status"))) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
        JSONArray list = new JSONArray();
        int start = Math.max(0, req.num("start", 0));
        for (int i = start; i < rooms.size() && list.size() < req.num("num", 50); i++) {
            JSONObject room = rooms.get(i);
            JSONObject owner = s.table("users").get(room.getIntValue("owner"));
            boolean followed = false;
            for (JSONObject f : s.table("follows").where("target", room.getIntValue("owner"))) {
                followed |= me != null && f.getIntValue("uid") == me.getIntValue("uid");
            }
            boolean live = "live".equals(room.getString("status"));
            JSONObject row = new JSONObject(true);
            row.put("rid", room.getIntValue("rid"));
            row.put("owner", room.getIntValue("owner"));
            row.put("type", (live ? 1 : 3) + (followed ? 0 : 1));
            row.put("createTime", room.getLongValue("createTime"));
            row.put("name", room.getString("name"));
            row.put("nick", owner == null ? "" : owner.getString("nick"));
            row.put("pic", room.getString("pic"));
            row.put("thumbUrl", room.getString("pic"));
            row.put("identity_icon", "");
            row.put("users", RoomActions.watchers(s, room, 0, Integer.MAX_VALUE).size());
            row.put("praise", room.getIntValue("praise"));
            list.add(row);
        }
        JSONObject out = new JSONObject();
        out.put("rlist", list);
        return out;
    }

    /** What the wallet shows after a payment. */
    static JSONObject wallet(JSONObject u) {
        JSONObject out = new JSONObject(true);
        out.put("walletBalance", u.getIntValue("walletBalance"));
        out.put("coin", u.getIntValue("coin"));
        return out;
    }

    /** Pays coins from u to the owner of room (its tickets and the ledger); false when u has too few. */
    static boolean pay(Store s, JSONObject u, JSONObject room, int coins, boolean fromBalance) {
        if (fromBalance && u.getIntValue("walletBalance") < coins) {
            return false;
        }
        if (fromBalance) {
            u.put("walletBalance", u.getIntValue("walletBalance") - coins);
        }
        if (room != null) {
            room.put("tickets", room.getIntValue("tickets") + coins);
            JSONObject g = new JSONObject(true);
            g.put("rid", room.getIntValue("rid"));
            g.put("from", u.getIntValue("uid"));
            g.put("to", room.getIntValue("owner"));
            g.put("coins", coins);
            g.put("flowers", 0);
            g.put("time", System.currentTimeMillis());
            s.table("roomGifts").insert(g);
        }
        return true;
    }

    /** {rid, msg}: a bullet costs the room's tips price (1 coin). */
    static Object sendTips(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        JSONObject room = s.table("rooms").get(req.num("rid", -1));
        if (room == null || !"live".equals(room.getString("status")) && !"paused".equals(room.getString("status"))) {
            return Reply.error(404, "the room is not live");
        }
        if (req.str("msg", "").trim().isEmpty()) {
            return Reply.error(400, "empty message");
        }
        return pay(s, u, room, 1, true) ? wallet(u) : Reply.error(10004, "not enough coins");
    }

    /** st 1 when the user may host ("live_verified" 1), with the cover to start from; else the review page. */
    static Object verifyStatus(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        JSONObject out = new JSONObject(true);
        out.put("st", u.getIntValue("live_verified") == 1 ? 1 : 0);
        out.put("thumb_url", u.getString("livePic") != null ? u.getString("livePic") : u.getString("headImg"));
        out.put("url", "http://live.service.example/live/verify.html?from=app");
        return out;
    }

    /** The cover picture ("pic" file): kept and served, and shown for the user's room in the list. */
    static Object photoUpdate(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        byte[] pic = req.files.get("pic");
        if (pic == null || pic.length == 0) {
            return Reply.error(400, "no picture");
        }
        String path = "/livepic/" + u.getIntValue("uid") + "-" + System.currentTimeMillis() + ".jpg";
        s.files.put(path, pic);
        u.put("livePic", "http://live.service.example" + path);
        JSONObject room = s.table("rooms").first("owner", u.getIntValue("uid"));
        if (room != null) {
            room.put("pic", u.getString("livePic"));
        }
        JSONObject out = new JSONObject();
        out.put("url", u.getString("livePic"));
        return out;
    }

    /** {start, length} of all songs, or of those whose name or artist holds query. */
    static Object songs(Req req, Store s, String query) {
        JSONArray list = new JSONArray();
        int start = Math.max(0, req.num("start", 0));
        int i = 0;
        for (JSONObject song : s.table("liveMusic").all()) {
            String text = (song.getString("name") + " " + song.getString("artist")).toLowerCase();
            if ((query == null || text.contains(query.trim().toLowerCase())) && i++ >= start && list.size() < req.num("length", 20)) {
                list.add(song);
            }
        }
        JSONObject out = new JSONObject();
        out.put("list", list);
        return out;
    }

    /** The gift catalogue; a few gifts when the data file gives none (reference data, as zones are). */
    static Store.Table gifts(Store s) {
        Store.Table t = s.table("gifts");
        if (t.size() == 0) {
            for (Object g : JSON.parseArray("[{\"id\":1,\"name\":\"Rose\",\"price\":1,\"type\":2,\"free\":0},"
                    + "{\"id\":2,\"name\":\"Cake\",\"price\":10,\"type\":1,\"free\":0},"
                    + "{\"id\":3,\"name\":\"Crown\",\"price\":100,\"type\":1,\"free\":0}]")) {
                JSONObject row = (JSONObject) g;
                row.put("image", "");
                row.put("currency", "coin");
                t.insert(row);
            }
        }
        return t;
    }

    static Object giftList(Req req, Store s) {
        JSONArray free = new JSONArray();
        JSONArray pay = new JSONArray();
        for (JSONObject g : gifts(s).all()) {
            (g.getIntValue("free") == 1 ? free : pay).add(g);
        }
        JSONObject out = new JSONObject(true);
        out.put("free", free);
        out.put("pay", pay);
        return out;
    }

    static JSONObject owned(Store s, int uid, int gid) {
        for (JSONObject o : s.table("ownedGifts").where("uid", uid)) {
            if (o.getIntValue("gid") == gid) {
                return o;
            }
        }
        return null;
    }

    /** The gift panel: the gifts on sale, and the user's own gifts and unopened packets. */
    static Object ownedGifts(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        JSONArray pay = new JSONArray();
        for (JSONObject g : gifts(s).all()) {
            if (g.getIntValue("free") != 1) {
                pay.add(g);
            }
        }
        JSONArray mine = new JSONArray();
        for (JSONObject o : s.table("ownedGifts").where("uid", u.getIntValue("uid"))) {
            JSONObject g = gifts(s).get(o.getIntValue("gid"));
            if (g != null && o.getIntValue("num") > 0) {
                JSONObject item = new JSONObject(true);
                item.putAll(g);
                item.remove("id");
                item.put("gid", g.getIntValue("id"));
                item.put("num", o.getIntValue("num"));
                mine.add(item);
            }
        }
        JSONArray packets = new JSONArray();
        for (JSONObject p : s.table("packets").where("uid", u.getIntValue("uid"))) {
            JSONObject item = new JSONObject(true);
            item.put("packetid", p.getIntValue("id"));
            item.put("addtime", p.getLongValue("addtime"));
            item.put("context", p.getJSONArray("context"));
            packets.add(item);
        }
        JSONObject ownedGift = new JSONObject(true);
        ownedGift.put("owned", mine);
        ownedGift.put("packet", packets);
        JSONObject out = new JSONObject(true);
        out.put("pay", pay);
        out.put("owned_gift", ownedGift);
        return out;
    }

    /**
     * {rid, gid, qty, owned}: owned 1 gives qty of the user's own gift gid, else buys qty of catalogue gift gid from
     * the wallet; the room's owner gets the coins as tickets. {vid, gid, qty}: a gift to a video's owner, a free
     * gift paid with beans.
     */
    static Object sendGift(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        int qty = req.num("qty", 0);
        JSONObject gift = gifts(s).get(req.num("gid", 0));
        if (qty <= 0 || gift == null) {
            return Reply.error(400, "no such gift or count");
        }
        int coins = gift.getIntValue("price") * qty;
        if (!req.has("rid")) {
            JSONObject video = s.table("videos").get(req.num("vid", 0));
            if (video == null) {
                return Reply.error(404, "no such video");
            }
            String purse = gift.getIntValue("free") == 1 ? "coin" : "walletBalance";
            if (u.getIntValue(purse) < coins) {
                return Reply.error(10004, "not enough coins");
            }
            u.put(purse, u.getIntValue(purse) - coins);
            JSONObject row = new JSONObject(true);
            row.put("vid", video.getIntValue("vid"));
            row.put("from", u.getIntValue("uid"));
            row.put("to", video.getIntValue("uid"));
            row.put("gid", gift.getIntValue("id"));
            row.put("qty", qty);
            row.put("time", System.currentTimeMillis());
            s.table("videoGifts").insert(row);
            return wallet(u);
        }
        JSONObject room = s.table("rooms").get(req.num("rid", -1));
        if (room == null || !"live".equals(room.getString("status")) && !"paused".equals(room.getString("status"))) {
            return Reply.error(404, "the room is not live");
        }
        if (req.num("owned", 0) == 1) {
            JSONObject o = owned(s, u.getIntValue("uid"), gift.getIntValue("id"));
            if (o == null || o.getIntValue("num") < qty) {
                return Reply.error(10005, "not enough of this gift");
            }
            o.put("num", o.getIntValue("num") - qty);
            pay(s, u, room, coins, false);
        } else if (!pay(s, u, room, coins, true)) {
            return Reply.error(10004, "not enough coins");
        }
        return wallet(u);
    }

    /** {pid, gid}: opens the user's packet pid: its gifts become the user's own. */
    static Object unpack(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return noUser();
        }
        JSONObject p = s.table("packets").get(req.num("pid", 0));
        if (p == null || p.getIntValue("uid") != u.getIntValue("uid")) {
            return Reply.error(404, "no such packet");
        }
        for (Object c : p.getJSONArray("context")) {
            JSONObject item = (JSONObject) c;
            JSONObject o = owned(s, u.getIntValue("uid"), item.getIntValue("gid"));
            if (o == null) {
                o = new JSONObject(true);
                o.put("uid", u.getIntValue("uid"));
                o.put("gid", item.getIntValue("gid"));
                o.put("num", 0);
                s.table("ownedGifts").insert(o);
            }
            o.put("num", o.getIntValue("num") + Math.max(1, item.getIntValue("num")));
        }
        s.table("packets").remove(p.getIntValue("id"));
        return new JSONObject();
    }

    /** Givers to one user (or in one room), summed, most first: uid -> {coins, flowers}. */
    static List<Map.Entry<Integer, int[]>> givers(Store s, int toUid, int rid, long since, String by) {
        Map<Integer, int[]> sums = new LinkedHashMap<>();
        for (JSONObject g : s.table("roomGifts").all()) {
            if ((rid < 0 || g.getIntValue("rid") == rid) && (toUid < 0 || g.getIntValue("to") == toUid) && g.getLongValue("time") >= since) {
                int[] sum = sums.computeIfAbsent(g.getIntValue("from"), k -> new int[2]);
                sum[0] += g.getIntValue("coins");
                sum[1] += g.getIntValue("flowers");
            }
        }
        int k = by.equals("coins") ? 0 : 1;
        List<Map.Entry<Integer, int[]>> list = new ArrayList<>(sums.entrySet());
        list.removeIf(e -> e.getValue()[k] == 0);
        list.sort((a, b) -> b.getValue()[k] - a.getValue()[k]);
        return list;
    }

    /** {rid, type}: type 1 this show, 3 this week, 4 this month. */
    static Object rank(Req req, Store s, String by) {
        JSONObject room = s.table("rooms").get(req.num("rid", -1));
        if (room == null) {
            return Reply.error(404, "no such room");
        }
        int type = req.num("type", 1);
        long since = type == 3 ? System.currentTimeMillis() - 7 * 86400000L : type == 4 ? System.currentTimeMillis() - 30 * 86400000L
                : room.getLongValue("createTime") * 1000;
        JSONArray rank = new JSONArray();
        int coins = 0;
        int flowers = 0;
        for (Map.Entry<Integer, int[]> e : givers(s, -1, room.getIntValue("rid"), since, by)) {
            JSONObject u = s.table("users").get(e.getKey());
            JSONObject row = new JSONObject(true);
            row.put("uid", e.getKey());
            row.put("nick", u == null ? "" : u.getString("nick"));
            row.put("avatar", u == null ? "" : u.getString("headImg"));
            row.put("identity_icon", "");
            row.put("coin", e.getValue()[0]);
            row.put("flower", e.getValue()[1]);
            rank.add(row);
            coins += e.getValue()[0];
            flowers += e.getValue()[1];
        }
        JSONObject out = new JSONObject(true);
        out.put("rank", rank);
        out.put("coins", coins);
        out.put("flowers", flowers);
        return out;
    }

    /** {target_uid, from, num}: who gave the user the most coins in live shows. */
    static Object devoteUsers(Req req, Store s) {
        int target = req.num("target_uid", 0);
        List<Map.Entry<Integer, int[]>> all = givers(s, target, -1, 0, "coins");
        JSONArray list = new JSONArray();
        int total = 0;
        for (int i = 0; i < all.size(); i++) {
            total += all.get(i).getValue()[0];
            JSONObject u = s.table("users").get(all.get(i).getKey());
            if (u != null && i >= req.num("from", 0) && list.size() < req.num("num", 20)) {
                JSONObject row = s.userView(u, false);
                JSONObject level = new JSONObject(true);
                level.put("totalTicketCount", all.get(i).getValue()[0]);
                row.put("liveLevelInfo", level.toJSONString());
                list.add(row);
            }
        }
        JSONObject devote = new JSONObject(true);
        devote.put("totalTicketCount", total);
        devote.put("list", list);
        JSONObject out = new JSONObject();
        out.put("devoteUsers", devote);
        return out;
    }

    /** {rid, sip}: the push servers (config "liveRoutes" [{name, host}]), the one at sip in use. */
    static Object routes(Req req, Store s) {
        s.config.putIfAbsent("liveRoutes", JSON.parseArray("[{\"name\":\"Taipei\",\"host\":\"live.service.example\"},"
                + "{\"name\":\"Hong Kong\",\"host\":\"t.live.service.example\"}]"));
        JSONArray urls = new JSONArray();
        for (Object r : s.config.getJSONArray("liveRoutes")) {
            JSONObject route = (JSONObject) r;
            JSONObject url = new JSONObject(true);
            url.put("name", route.getString("name"));
            url.put("url", "rtmp://" + route.getString("host") + "/live/" + req.num("rid", 0));
            url.put("inuse", route.getString("host").equals(req.str("sip", "")) ? 1 : 0);
            urls.add(url);
        }
        JSONObject out = new JSONObject(true);
        out.put("expire", 300);
        out.put("urls", urls);
        return out;
    }

    static Object stat(Req req, Store s) {
        JSONObject row = new JSONObject(true);
        row.put("rid", req.num("rid", -1));
        row.put("uid", req.num("uid", 0));
        row.put("content", req.str("content", ""));
        row.put("time", System.currentTimeMillis());
        s.table("roomStats").insert(row);
        return new JSONObject();
    }
}
