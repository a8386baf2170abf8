package com.quavovo.kushow;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.server.StandInServer;

/**
 * Another person's app, played against the stand-in server: what its IMInterface.talkto sends (a chat message,
 * or the notice its CommentManager, PraiseManager, RelationManager or GiftManager sends after the act).
 */
final class OtherAccount {
    final JSONObject user;

    /** A new user of the stand-in server with this nick. */
    OtherAccount(String nick) {
        JSONObject u = new JSONObject();
        u.put("nick", nick);
        user = StandInServer.get().store().prepareUser(StandInServer.get().store().table("users").insert(u));
    }

    /** A user of the stand-in server's data, by uid. */
    OtherAccount(int uid) {
        user = StandInServer.get().store().table("users").first("uid", uid);
    }

    int uid() {
        return user.getIntValue("uid");
    }

    /** talkto(to, type, body, info) as this person; the server's reason (0: sent). */
    int talkto(int to, int type, String body, String info) throws IOException {
        String form = "uid=" + uid() + "&token=" + user.getString("token") + "&name=" + enc(user.getString("nick"))
                + "&to=" + to + "&type=" + type + "&body=" + enc(body) + "&info=" + enc(info);
        HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", StandInServer.get().port(),
                "/proto?action=proto.talkto").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getIntValue("reason");
    }

    /** A chat message, with the info the app's sendMessage puts on it. */
    int say(int to, String text) throws IOException {
        return talkto(to, 35, text, "{\"name\":\"" + user.getString("nick") + "\"}");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
