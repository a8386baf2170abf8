// Stand-in for the app's backend: the video actions. The feeds of the display configuration's items (Recommend:
// the hottest first, NewVideo: the newest first, getFocusVideoList: the works of the people the user follows),
// recommended people, the lists by music (GetHot/NewByMusicId: "music") and by chorus (idol.getHot/NewMV:
// "chorus_id"), one work (GetVideoInfo), its plays (ListenVideo), likes ("likes" {id, vid, uid, createAt}: Praise,
// DeleteLike, CheckPraise, GetPraiseRank), a user's works (GetMyVideo), deleting one (DeleteVideo) and the banners
// ("banners" {id, kind, name, image, link, end}: GetActivityList). Videos are the "videos" table {vid, uid, desc
// (or title), name, path, cover_img, createAt in ms (sent in s), music, chorus_id, listenCount}; counts are computed.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VideoActions {
    private VideoActions() {
    }

    public static void register() {
        Actions.action("Recommend", (req, s) -> page(hot(s.table("videos").all(), s), req, s));
        Actions.action("NewVideo", (req, s) -> page(newest(s.table("videos").all()), req, s));
        Actions.action("getFocusVideoList", VideoActions::focusFeed);
        Actions.action("RecommendPerson", VideoActions::recommendPerson);
        Actions.action("GetHotByMusicId", (req, s) -> feed(hot(byMusic(req, s), s), s, req));
        Actions.action("GetNewByMusicId", (req, s) -> feed(newest(byMusic(req, s)), s, req));
        Actions.action("idol.getHotMV", (req, s) -> chorus(hot(joined(req, s), s), req, s));
        Actions.action("idol.getNewMV", (req, s) -> chorus(newest(joined(req, s)), req, s));
        Actions.action("GetVideoInfo", VideoActions::videoInfo);
        Actions.action("ListenVideo", VideoActions::listen);
        Actions.action("Praise", (req, s) -> like(req, s, true));
        Actions.action("DeleteLike", (req, s) -> like(req, s, false));
        Actions.action("CheckPraise", (req, s) -> !likes(s, req.num("vid", 0), uid(req, s)).isEmpty());
        Actions.action("GetPraiseRank", VideoActions::praiseRank);
        Actions.action("GetMyVideo", VideoActions::userVideos);
        Actions.action("DeleteVideo", VideoActions::deleteVideo);
        Actions.action("GetActivityList", (req, s) -> s.table("banners").where("kind", req.num("kind", 0)));
    }

    /** The uid of the session (uid or selfUid with its token), or 0. */
    static int uid(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        return u == null ? 0 : u.getIntValue("uid");
    }

    /** A work as the app reads it (VideoItem), counts computed, hasLike for the viewer; a work without a time gets now. */
    static JSONObject view(JSONObject v, Store s, int viewer) {
        int vid = v.getIntValue("vid");
        v.putIfAbsent("createAt", System.currentTimeMillis());
        JSONObject out = new JSONObject(true);
        out.putAll(v);
        out.put("id", vid);
        out.put("createAt", v.getLongValue("createAt") / 1000);
        out.putIfAbsent("desc", v.getString("title") == null ? "" : v.getString("title"));
        out.putIfAbsent("name", "");
        out.putIfAbsent("path", "");
        out.putIfAbsent("cover_img", "");
        out.put("listenCount", v.getIntValue("listenCount"));
        out.put("praiseCount", s.table("likes").count("vid", vid));
        out.put("commentCount", s.table("comments").count("vid", vid));
        out.put("chorusCount", s.table("videos").count("chorus_id", vid));
        int gifts = 0;
        int charm = 0;
        for (JSONObject g : s.table("videoGifts").where("vid", vid)) {
            gifts += g.getIntValue("qty");
            charm += g.getIntValue("qty") * PeopleActions.price(s, g.getIntValue("gid"));
        }
        out.put("giftCount", gifts);
        out.put("charm", charm);
        out.put("hasLike", viewer != 0 && !likes(s, vid, viewer).isEmpty() ? 1 : 0);
        JSONObject owner = s.table("users").get(v.getIntValue("uid"));
        out.put("userNick", owner == null ? "" : owner.getString("nick"));
        return out;
    }

    static List<JSONObject> byMusic(Req req, Store s) {
        return s.table("videos").where("music", req.num("musicId", 0));
    }

    /** The chorus works that joined the work chorus_vid. */
    static List<JSONObject> joined(Req req, Store s) {
        return s.table("videos").where("chorus_id", req.num("chorus_vid", 0));
    }

    static List<JSONObject> newest(List<JSONObject> videos) {
        videos.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("createAt"))
                .thenComparingInt(v -> v.getIntValue("vid")).reversed());
        return videos;
    }

    /** Likes, comments and plays weigh in; the newest first among equals. */
    static List<JSONObject> hot(List<JSONObject> videos, Store s) {
        newest(videos);
        videos.sort(Comparator.comparingInt((JSONObject v) -> -(3 * s.table("likes").count("vid", v.getIntValue("vid"))
                + 2 * s.table("comments").count("vid", v.getIntValue("vid")) + v.getIntValue("listenCount"))));
        return videos;
    }

    /** {user: [the owners], video: [the works]}, as ResponseParser.parseVideos reads it. */
    static JSONObject feed(List<JSONObject> videos, Store s, Req req) {
        int viewer = uid(req, s);
        Map<Integer, JSONObject> users = new LinkedHashMap<>();
        JSONArray out = new JSONArray();
        for (JSONObject v : videos) {
            out.add(view(v, s, viewer));
            JSONObject u = s.table("users").get(v.getIntValue("uid"));
            if (u != null) {
                users.putIfAbsent(u.getIntValue("uid"), s.userView(u, false));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("user", new ArrayList<>(users.values()));
        data.put("video", out);
        return data;
    }

    /** qty (20) works after the one whose id is "vid" (0: from the first). */
    static JSONObject page(List<JSONObject> videos, Req req, Store s) {
        int after = req.num("vid", 0);
        int from = 0;
        for (int i = 0; after > 0 && i < videos.size(); i++) {
            if (videos.get(i).getIntValue("vid") == after) {
                from = i + 1;
            }
        }
        from = Math.min(from, videos.size());
        return feed(videos.subList(from, Math.min(videos.size(), from + req.num("qty", 20))), s, req);
    }

    /** length (20) works from the offset "start". */
    static JSONObject chorus(List<JSONObject> videos, Req req, Store s) {
        int from = Math.min(Math.max(req.num("start", 0), 0), videos.size());
        return feed(videos.subList(from, Math.min(videos.size(), from + req.num("length", 20))), s, req);
    }

    static Object focusFeed(Req req, Store s) {
        int self = uid(req, s);
        if (self == 0) {
            return Reply.error(10001, "uid and token don't match");
        }
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject f : s.table("follows").where("uid", self)) {
            videos.addAll(s.table("videos").where("uid", f.getIntValue("target")));
        }
        return page(newest(videos), req, s);
    }

    /** The newest work of each person the user does not follow yet, by their fans. */
    static Object recommendPerson(Req req, Store s) {
        int self = uid(req, s);
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject u : PeopleActions.strangers(s, self)) {
            List<JSONObject> own = newest(s.table("videos").where("uid", u.getIntValue("uid")));
            if (!own.isEmpty()) {
                videos.add(own.get(0));
            }
        }
        return feed(videos, s, req);
    }

    static Object videoInfo(Req req, Store s) {
        JSONObject v = s.table("videos").get(req.num("vid", 0));
        if (v == null) {
            return Reply.error(404, "no such video: " + req.str("vid"));
        }
        JSONObject data = new JSONObject(true);
        JSONObject owner = s.table("users").get(v.getIntValue("uid"));
        if (owner != null) {
            data.put("user", s.userView(owner, false));
        }
        data.put("video", view(v, s, uid(req, s)));
        return data;
    }

    static Object listen(Req req, Store s) {
        JSONObject v = s.table("videos").get(req.num("videoId", 0));
        if (v == null) {
            return Reply.error(404, "no such video: " + req.str("videoId"));
        }
        v.put("listenCount", v.getIntValue("listenCount") + 1);
        return true;
    }

    static List<JSONObject> likes(Store s, int vid, int uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : s.table("likes").where("vid", vid)) {
            if (l.getIntValue("uid") == uid) {
                out.add(l);
            }
        }
        return out;
    }

    /** Liking twice keeps one like; unliking what was not liked is no error. */
    static Object like(Req req, Store s, boolean on) {
        int self = uid(req, s);
        int vid = req.num("vid", 0);
        if (self == 0) {
            return Reply.error(10001, "uid and token don't match");
        }
        if (s.table("videos").get(vid) == null) {
            return Reply.error(404, "no such video: " + req.str("vid"));
        }
        List<JSONObject> mine = likes(s, vid, self);
        if (on && mine.isEmpty()) {
            JSONObject l = new JSONObject(true);
            l.put("vid", vid);
            l.put("uid", self);
            l.put("createAt", System.currentTimeMillis());
            s.table("likes").insert(l);
        }
        for (JSONObject l : on ? new ArrayList<JSONObject>() : mine) {
            s.table("likes").remove(l.getIntValue("id"));
        }
        return true;
    }

    /** The people who liked the work, the latest first, qty from the offset start. */
    static Object praiseRank(Req req, Store s) {
        List<JSONObject> all = s.table("likes").where("vid", req.num("vid", 0));
        java.util.Collections.reverse(all);
        JSONArray out = new JSONArray();
        int from = Math.max(req.num("start", 0), 0);
        for (int i = from; i < all.size() && out.size() < req.num("qty", 20); i++) {
            JSONObject u = s.table("users").get(all.get(i).getIntValue("uid"));
            if (u != null) {
                out.add(s.userView(u, false));
            }
        }
        return out;
    }

    /** uid's works, the newest first, qty of them older than videoId (0: from the newest). */
    static Object userVideos(Req req, Store s) {
        int viewer = uid(req, s);
        int before = req.num("videoId", 0);
        JSONArray out = new JSONArray();
        boolean seen = before <= 0;
        for (JSONObject v : newest(s.table("videos").where("uid", req.num("uid", 0)))) {
            if (seen && out.size() < req.num("qty", 20)) {
                out.add(view(v, s, viewer));
            }
            seen |= v.getIntValue("vid") == before;
        }
        return out;
    }

    /** Only the owner deletes a work; its likes and comments go with it. */
    static Object deleteVideo(Req req, Store s) {
        int self = uid(req, s);
        JSONObject v = s.table("videos").get(req.num("vid", 0));
        if (v == null) {
            return Reply.error(404, "no such video: " + req.str("vid"));
        }
        if (self == 0 || v.getIntValue("uid") != self) {
            return Reply.error(403, "not your video");
        }
        int vid = v.getIntValue("vid");
        s.table("videos").remove(vid);
        for (String t : new String[]{"likes", "comments"}) {
            for (JSONObject row : s.table(t).where("vid", vid)) {
                s.table(t).remove(row.getIntValue("id"));
            }
        }
        return true;
    }
}
