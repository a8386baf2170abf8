// Stand-in for the app's backend: the IM side of the proto-jni gateway, reached by the IMInterface stand-in
// (stubs.natives.ShadowIMInterface) as POST /proto?action=proto.*, and the comment actions (CommentManager).
// Each account has an inbox, the "messages" table {id, from, to, type, name, body, info, timestamp, online,
// delivered}: the chat messages and the notices (fans 98, gifts 101, comments 102, likes 103) that the other
// account's app sends with talkto. Comments are the "comments" table {id, vid, uid, toUid, content, createAt}.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

public final class MessageActions {
    private MessageActions() {
    }

    public static void register() {
        Actions.action("proto.talkto", MessageActions::talkto);
        Actions.polled("proto.imPoll", MessageActions::imPoll);
        Actions.action("PostComment", MessageActions::postComment);
        Actions.action("GetComment", MessageActions::getComment);
        Actions.action("DeleteComment", MessageActions::deleteComment);
    }

    /** A message from the session's person to "to": reason 401 not logged in, 404 no such user, 400 no body. */
    static Object talkto(Req req, Store s) {
        JSONObject from = s.userByToken(req.num("uid", 0), req.str("token"));
        if (from == null) {
            return Reply.json(ProtoActions.reason(401));
        }
        JSONObject to = s.table("users").get(req.num("to", 0));
        if (to == null) {
            return Reply.json(ProtoActions.reason(404));
        }
        if (req.str("body", "").isEmpty()) {
            return Reply.json(ProtoActions.reason(400));
        }
        JSONObject m = new JSONObject(true);
        m.put("from", from.getIntValue("uid"));
        m.put("to", to.getIntValue("uid"));
        m.put("type", req.num("type", 0));
        m.put("name", req.str("name", "").isEmpty() ? from.getString("nick") : req.str("name"));
        m.put("body", req.str("body"));
        m.put("info", req.str("info", ""));
        m.put("timestamp", System.currentTimeMillis());
        m.put("online", to.getBooleanValue("online"));
        m.put("delivered", false);
        s.table("messages").insert(m);
        StandInServer.log("message " + m.getIntValue("id") + " type " + m.getIntValue("type") + " from "
                + m.getIntValue("from") + " to " + m.getIntValue("to"));
        JSONObject out = ProtoActions.reason(0);
        out.put("id", m.getIntValue("id"));
        return Reply.json(out);
    }

    /**
     * The session person's undelivered messages, oldest first, as the IM events carry them: sub_type 0 when the
     * person was online when it came, 1 when it waited offline. Each is handed out once.
     */
    static Object imPoll(Req req, Store s) {
        JSONObject u = s.userByToken(req.num("uid", 0), req.str("token"));
        if (u == null) {
            return Reply.json(ProtoActions.reason(401));
        }
        JSONArray messages = new JSONArray();
        for (JSONObject m : s.table("messages").where("to", u.getIntValue("uid"))) {
            if (m.getBooleanValue("delivered")) {
                continue;
            }
            m.put("delivered", true);
            JSONObject e = new JSONObject(true);
            e.put("type", m.getIntValue("type"));
            e.put("sub_type", m.getBooleanValue("online") ? 0 : 1);
            e.put("uid", m.getIntValue("from"));
            e.put("name", m.getString("name"));
            e.put("timestamp", m.getLongValue("timestamp"));
            e.put("body", m.getString("body"));
            if (!m.getString("info").isEmpty()) {
                e.put("info", m.getString("info"));
            }
            messages.add(e);
        }
        if (!messages.isEmpty()) {
            StandInServer.log(messages.size() + " message(s) delivered to " + u.getIntValue("uid"));
        }
        JSONObject out = ProtoActions.reason(0);
        out.put("messages", messages);
        return Reply.json(out);
    }

    /** videoId, comment, toUid when it answers someone; the new comment as GetComment gives it. */
    static Object postComment(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        JSONObject video = s.table("videos").get(req.num("videoId", 0));
        String content = req.str("comment", "").trim();
        if (video == null) {
            return Reply.error(404, "no such video: " + req.str("videoId"));
        }
        if (content.isEmpty()) {
            return Reply.error(400, "empty comment");
        }
        JSONObject c = new JSONObject(true);
        c.put("vid", video.getIntValue("vid"));
        c.put("uid", u.getIntValue("uid"));
        c.put("toUid", req.num("toUid", 0));
        c.put("content", content);
        c.put("createAt", System.currentTimeMillis() / 1000);
        return view(s.table("comments").insert(c), s);
    }

    /** videoId, commentId (0: from the newest, else older than that one), qty; newest first. */
    static Object getComment(Req req, Store s) {
        int before = req.num("commentId", 0);
        int qty = req.num("qty", 20);
        List<JSONObject> all = s.table("comments").where("vid", req.num("videoId", 0));
        Collections.reverse(all);
        JSONArray out = new JSONArray();
        for (JSONObject c : all) {
            if ((before <= 0 || c.getIntValue("id") < before) && out.size() < qty) {
                out.add(view(c, s));
            }
        }
        return out;
    }

    /** vcid: its writer or the video's owner may delete it. */
    static Object deleteComment(Req req, Store s) {
        JSONObject u = AccountActions.self(req, s);
        JSONObject c = s.table("comments").get(req.num("vcid", 0));
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        if (c == null) {
            return Reply.error(404, "no such comment: " + req.str("vcid"));
        }
        JSONObject video = s.table("videos").get(c.getIntValue("vid"));
        int uid = u.getIntValue("uid");
        if (c.getIntValue("uid") != uid && (video == null || video.getIntValue("uid") != uid)) {
            return Reply.error(403, "not your comment");
        }
        s.table("comments").remove(c.getIntValue("id"));
        return true;
    }

    /** {comment: {id, content, createAt in seconds}, sender, receiver when it answers someone}. */
    static JSONObject view(JSONObject c, Store s) {
        JSONObject comment = new JSONObject(true);
        comment.put("id", c.getIntValue("id"));
        comment.put("content", c.getString("content"));
        comment.put("createAt", c.getLongValue("createAt"));
        JSONObject out = new JSONObject(true);
        out.put("comment", comment);
        JSONObject sender = s.table("users").get(c.getIntValue("uid"));
        JSONObject receiver = s.table("users").get(c.getIntValue("toUid"));
        if (sender != null) {
            out.put("sender", s.userView(sender, false));
        }
        if (receiver != null) {
            out.put("receiver", s.userView(receiver, false));
        }
        return out;
    }
}
