// Stand-in for the app's backend: people and what they hold. Follows ("follows" {uid, target}: GetFocusList,
// GetFanList, GetFriendList = both ways, FocusExt, UnFocus) and the black list ("blacks" {uid, target}); people
// to follow (getTalentUser, getInterestedPerson: those the user does not follow, most fans first); friends found
// by phone numbers (getFriendByMobile) and on Facebook ("fbFriends" {fb_id, fb_name, friendOf: the fb_id whose
// friend it is}: GetFriendByFb); medals ("medals" {id, name, desc, type, vfrom, vto}, a user's own in its
// "medals" array: GetMedalList); the gifts given on works (LiveActions' "gifts" and "videoGifts" {vid, from, to,
// gid, qty, time}: GetGiftRankByCharm, GetUserGiftRank) and the combined profile (GetUnionUserInfo).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PeopleActions {
    private PeopleActions() {
    }

    public static void register() {
        Actions.action("GetFocusList", (req, s) -> ids(s, "follows", "uid", req.num("uid", 0), "target"));
        Actions.action("GetFanList", (req, s) -> ids(s, "follows", "target", req.num("uid", 0), "uid"));
        Actions.action("GetFriendList", PeopleActions::friends);
        Actions.action("GetBlackList", (req, s) -> ids(s, "blacks", "uid", VideoActions.uid(req, s), "target"));
        Actions.action("FocusExt", (req, s) -> focus(req, s, true));
        Actions.action("UnFocus", (req, s) -> focus(req, s, false));
        Actions.action("getTalentUser", PeopleActions::talents);
        Actions.action("getInterestedPerson", (req, s) -> views(s, strangers(s, VideoActions.uid(req, s)), 20));
        Actions.action("getFriendByMobile", PeopleActions::byMobile);
        Actions.action("GetFriendByFb", PeopleActions::byFacebook);
        Actions.action("GetMedalList", PeopleActions::medals);
        Actions.action("GetGiftRankByCharm", PeopleActions::giftRank);
        Actions.action("GetUserGiftRank", PeopleActions::userGifts);
        Actions.action("GetUnionUserInfo", PeopleActions::unionInfo);
    }

    /** The "pick" field of the rows whose "field" is value, the latest first. */
    static List<Integer> ids(Store s, String table, String field, int value, String pick) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject row : s.table(table).where(field, value)) {
            out.add(0, row.getIntValue(pick));
        }
        return out;
    }

    static JSONObject follow(Store s, int uid, int target) {
        for (JSONObject f : s.table("follows").where("uid", uid)) {
            if (f.getIntValue("target") == target) {
                return f;
            }
        }
        return null;
    }

    static Object friends(Req req, Store s) {
        int self = VideoActions.uid(req, s);
        List<Integer> out = new ArrayList<>();
        for (int target : ids(s, "follows", "uid", self, "target")) {
            if (follow(s, target, self) != null) {
                out.add(target);
            }
        }
        return out;
    }

    /** videoUid: 400 oneself, 404 no such user; {result, type 1 when it is now a friend} or true. */
    static Object focus(Req req, Store s, boolean on) {
        int self = VideoActions.uid(req, s);
        int target = req.num("videoUid", 0);
        if (self == 0) {
            return Reply.error(10001, "uid and token don't match");
        }
        if (s.table("users").get(target) == null) {
            return Reply.error(404, "no such user: " + req.str("videoUid"));
        }
        if (target == self) {
            return Reply.error(400, "one cannot follow oneself");
        }
        JSONObject f = follow(s, self, target);
        if (!on) {
            if (f != null) {
                s.table("follows").remove(f.getIntValue("id"));
            }
            return true;
        }
        if (f == null) {
            f = new JSONObject(true);
            f.put("uid", self);
            f.put("target", target);
            s.table("follows").insert(f);
        }
        JSONObject out = new JSONObject(true);
        out.put("result", true);
        out.put("type", follow(s, target, self) != null ? 1 : 0);
        return out;
    }

    /** Everyone but self and those self follows, most fans first. */
    static List<JSONObject> strangers(Store s, int self) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.table("users").all()) {
            int uid = u.getIntValue("uid");
            if (uid != self && follow(s, self, uid) == null) {
                out.add(u);
            }
        }
        out.sort(Comparator.comparingInt(u -> -s.table("follows").count("target", u.getIntValue("uid"))));
        return out;
    }

    static JSONArray views(Store s, List<JSONObject> users, int max) {
        JSONArray out = new JSONArray();
        for (JSONObject u : users.subList(0, Math.min(max, users.size()))) {
            out.add(s.userView(u, false));
        }
        return out;
    }

    static Object talents(Req req, Store s) {
        JSONArray talents = views(s, strangers(s, VideoActions.uid(req, s)), 10);
        JSONObject out = new JSONObject(true);
        out.put("total", talents.size());
        out.put("talents", talents);
        return out;
    }

    /** mobiles: [{mobile, uname}]; each says whether it is a user's number ("+886912345678" or "+886-0912345678"). */
    static Object byMobile(Req req, Store s) {
        if (VideoActions.uid(req, s) == 0) {
            return Reply.error(10001, "uid and token don't match");
        }
        Map<String, JSONObject> byDigits = new LinkedHashMap<>();
        for (JSONObject u : s.table("users").all()) {
            String m = u.getString("mobile");
            if (m != null && m.contains("-")) {
                String[] p = m.substring(1).split("-", 2);
                byDigits.put(p[0] + p[1], u);
                byDigits.put(p[0] + "0" + p[1], u);
            }
        }
        JSONArray friends = new JSONArray();
        for (Object o : JSON.parseArray(req.str("mobiles", "[]"))) {
            JSONObject c = (JSONObject) o;
            JSONObject u = byDigits.get(c.getString("mobile").replaceAll("\\D", ""));
            JSONObject f = new JSONObject(true);
            f.put("uname", c.getString("uname"));
            f.put("mobile", c.getString("mobile"));
            f.put("rc_user", u != null);
            if (u != null) {
                f.put("uid", u.getIntValue("uid"));
            }
            friends.add(f);
        }
        JSONObject out = new JSONObject(true);
        out.put("rescode", 200);
        out.put("mobile_friends", friends);
        return out;
    }

    /** 404 no Facebook account bound; else {total, fb_friends: [{fb_name, rc_user, uid}]}. */
    static Object byFacebook(Req req, Store s) {
        JSONObject self = AccountActions.self(req, s);
        if (self == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        if (self.getString("fb_id") == null) {
            return Reply.error(404, "no Facebook account is bound");
        }
        JSONArray friends = new JSONArray();
        for (JSONObject f : s.table("fbFriends").where("friendOf", self.getString("fb_id"))) {
            JSONObject u = s.table("users").first("fb_id", f.getString("fb_id"));
            JSONObject row = new JSONObject(true);
            row.put("fb_name", f.getString("fb_name"));
            row.put("rc_user", u != null);
            if (u != null) {
                row.put("uid", u.getIntValue("uid"));
            }
            friends.add(row);
        }
        JSONObject out = new JSONObject(true);
        out.put("total", friends.size());
        out.put("fb_friends", friends);
        return out;
    }

    static Object medals(Req req, Store s) {
        JSONObject u = s.table("users").get(req.num("peerUid", 0));
        if (u == null) {
            return Reply.error(404, "no such user: " + req.str("peerUid"));
        }
        JSONArray own = u.getJSONArray("medals");
        JSONArray out = new JSONArray();
        for (JSONObject m : s.table("medals").all()) {
            JSONObject v = new JSONObject(true);
            v.putAll(m);
            v.put("hasOwn", own != null && own.contains(m.getIntValue("id")));
            out.add(v);
        }
        return out;
    }

    static int price(Store s, int giftId) {
        JSONObject g = LiveActions.gifts(s).get(giftId);
        return g == null ? 0 : g.getIntValue("price");
    }

    /** The gifts of these rows, one entry per kind with its amount. */
    static JSONArray kinds(Store s, List<JSONObject> sent) {
        Map<Integer, JSONObject> byGift = new LinkedHashMap<>();
        for (JSONObject g : sent) {
            JSONObject gift = LiveActions.gifts(s).get(g.getIntValue("gid"));
            JSONObject k = byGift.computeIfAbsent(g.getIntValue("gid"), id -> {
                JSONObject n = new JSONObject(true);
                n.put("id", id);
                n.put("name", gift == null ? "" : gift.getString("name"));
                n.put("image", gift == null ? "" : gift.getString("image"));
                n.put("price", gift == null ? 0 : gift.getIntValue("price"));
                return n;
            });
            k.put("amount", k.getIntValue("amount") + g.getIntValue("qty"));
        }
        return new JSONArray(new ArrayList<>(byGift.values()));
    }

    /** vid, start, qty: the givers of the work, the most spent first, each with what it gave. */
    static Object giftRank(Req req, Store s) {
        Map<Integer, List<JSONObject>> byGiver = new LinkedHashMap<>();
        for (JSONObject g : s.table("videoGifts").where("vid", req.num("vid", 0))) {
            byGiver.computeIfAbsent(g.getIntValue("from"), k -> new ArrayList<>()).add(g);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : byGiver.entrySet()) {
            JSONObject u = s.table("users").get(e.getKey());
            if (u != null) {
                JSONObject row = s.userView(u, false);
                int consume = 0;
                for (JSONObject g : e.getValue()) {
                    consume += g.getIntValue("qty") * price(s, g.getIntValue("gid"));
                }
                row.put("consume", consume);
                row.put("gifts", kinds(s, e.getValue()));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(r -> -r.getIntValue("consume")));
        int from = Math.min(Math.max(req.num("start", 0), 0), rows.size());
        return rows.subList(from, Math.min(rows.size(), from + req.num("qty", 20)));
    }

    /** videoUid: the gifts that user was given on works, one entry per kind. */
    static Object userGifts(Req req, Store s) {
        return kinds(s, s.table("videoGifts").where("to", req.num("videoUid", 0)));
    }

    /**
     * flag bits: 1 liveStatus (1 while the user's room is live), 2 topDevoteUsers (who gave most in the user's
     * rooms), 4 userInfo, 8 liveLevelInfo (score = coins received in rooms). Its status carries error "" on success.
     */
    static Object unionInfo(Req req, Store s) {
        int flag = req.num("flag", 0);
        JSONObject u = s.table("users").get(req.num("target_uid", 0));
        if (u == null) {
            return Reply.error(404, "no such user: " + req.str("target_uid"));
        }
        int uid = u.getIntValue("uid");
        JSONObject data = new JSONObject(true);
        Map<Integer, Integer> givers = new LinkedHashMap<>();
        int score = 0;
        for (JSONObject g : s.table("roomGifts").where("to", uid)) {
            score += g.getIntValue("coins");
            givers.merge(g.getIntValue("from"), g.getIntValue("coins"), Integer::sum);
        }
        if ((flag & 1) != 0) {
            JSONObject room = s.table("rooms").first("owner", uid);
            data.put("liveStatus", part("status", room != null && "live".equals(room.getString("status")) ? 1 : 0));
        }
        if ((flag & 2) != 0) {
            List<Map.Entry<Integer, Integer>> top = new ArrayList<>(givers.entrySet());
            top.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Integer> e : top) {
                if (s.table("users").get(e.getKey()) != null) {
                    list.add(s.userView(s.table("users").get(e.getKey()), false));
                }
            }
            data.put("topDevoteUsers", part("list", list));
        }
        if ((flag & 4) != 0) {
            data.put("userInfo", s.userView(u, false));
        }
        if ((flag & 8) != 0) {
            JSONObject level = part("level", 1 + score / 100);
            level.put("score", score);
            level.put("current_level_score", score / 100 * 100);
            level.put("next_level", 2 + score / 100);
            level.put("next_level_score", (score / 100 + 1) * 100);
            level.put("isAnchor", s.table("rooms").first("owner", uid) != null ? 1 : 0);
            data.put("liveLevelInfo", level);
        }
        JSONObject status = new JSONObject(true);
        status.put("error", "");
        JSONObject env = new JSONObject(true);
        env.put("response_status", status);
        env.put("response_data", data);
        return Reply.json(env);
    }

    static JSONObject part(String key, Object value) {
        JSONObject p = new JSONObject(true);
        p.put("ret", 0);
        p.put(key, value);
        return p;
    }
}
