package com.quavovo.rtmplive;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.rtmplive.customview.ShowComment;
import com.quavovo.rtmplive.model.CommentBean;

import JNI.pack.KRoomUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubs.natives.ProtoLink;
import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/** The rules the live jobs rest on: gift counting and the balance, role changes, the user list's pages, comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
    private static Store store() {
        Store s = StandInServer.start().store();
        synchronized (s) {
            for (int uid = 10001; uid <= 10050 && s.table("users").get(uid) == null; uid++) {
                s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":" + uid + ",\"nick\":\"u" + uid + "\",\"walletBalance\":50}")));
            }
        }
        return s;
    }

    /** An HTTP live action as user uid sends it (uid and token added, as RequestSender does). */
    private static JSONObject live(Store s, int uid, String action, Object... pairs) throws IOException {
        java.util.Map<String, Object> p = new java.util.LinkedHashMap<>();
        p.put("action", action);
        p.put("uid", uid);
        p.put("token", s.table("users").get(uid).getString("token"));
        for (int i = 0; i < pairs.length; i += 2) {
            p.put((String) pairs[i], pairs[i + 1]);
        }
        // the proto link's POST reaches any action of the stand-in server
        return ProtoLink.call("live.service.example", action, p, 5000);
    }

    private static int code(JSONObject answer) {
        return answer.getJSONObject("response_status").getIntValue("code");
    }

    @Test
    public void giftsArePaidFromTheWalletOrFromOwnedGiftsAndCountedForTheHost() throws IOException {
        Store s = store();
        OtherAccount host = new OtherAccount(s, 10001).enter(-1, "show");
        new OtherAccount(s, 10002).enter(host.rid(), null);
        int rid = host.rid();
        assertEquals(20, live(s, 10002, "SendGift", "rid", rid, "gid", 2, "qty", 3, "owned", 0).getJSONObject("response_data").getIntValue("walletBalance"));
        assertEquals(10004, code(live(s, 10002, "SendGift", "rid", rid, "gid", 2, "qty", 3, "owned", 0)));
        assertEquals(20, s.table("users").get(10002).getIntValue("walletBalance"));

        JSONObject packet = JSONObject.parseObject("{\"uid\":10002,\"addtime\":1,\"context\":[{\"gid\":1,\"name\":\"Rose\",\"num\":5}]}");
        s.table("packets").insert(packet);
        live(s, 10002, "Unpack", "pid", packet.getIntValue("id"), "gid", 1);
        JSONArray owned = live(s, 10002, "GetOwnedGift").getJSONObject("response_data").getJSONObject("owned_gift").getJSONArray("owned");
        assertEquals(5, owned.getJSONObject(0).getIntValue("num"));
        assertEquals(0, code(live(s, 10002, "SendGift", "rid", rid, "gid", 1, "qty", 4, "owned", 1)));
        assertEquals(10005, code(live(s, 10002, "SendGift", "rid", rid, "gid", 1, "qty", 2, "owned", 1)));
        assertEquals(20, s.table("users").get(10002).getIntValue("walletBalance"));

        JSONObject rank = live(s, 10002, "kroom.getrank", "rid", rid, "type", 1).getJSONObject("response_data");
        assertEquals(34, rank.getIntValue("coins"));
        assertEquals(34, rank.getJSONArray("rank").getJSONObject(0).getIntValue("coin"));
        assertEquals(34, s.table("rooms").get(rid).getIntValue("tickets"));
    }

    @Test
    public void onlyTheOwnerSetsManagersAndManagersMuteWatchers() throws IOException {
        Store s = store();
        OtherAccount owner = new OtherAccount(s, 10011).enter(-1, "show");
        OtherAccount amy = new OtherAccount(s, 10012).enter(owner.rid(), null);
        OtherAccount cat = new OtherAccount(s, 10013).enter(owner.rid(), null);
        assertEquals(403, amy.call("proto.roomSetRole", "target", 10013, "op", 10001).getIntValue("reason"));
        assertEquals(0, owner.call("proto.roomSetRole", "target", 10012, "op", 10001).getIntValue("reason"));
        assertEquals(0, amy.call("proto.roomSetRole", "target", 10013, "op", 10002).getIntValue("reason"));
        assertEquals(403, cat.call("proto.roomText", "to", 0, "msg", "hi", "type", 0).getIntValue("reason"));
        assertEquals(0, cat.call("proto.roomText", "to", 0, "msg", "", "type", 4).getIntValue("reason"));
        owner.call("proto.roomSetRole", "target", 10014, "op", 10001);
        owner.call("proto.roomSetRole", "target", 10015, "op", 10001);
        assertEquals(625, owner.call("proto.roomSetRole", "target", 10016, "op", 10001).getIntValue("reason"));
        assertEquals(0, owner.call("proto.roomSetRole", "target", 10012, "op", 1).getIntValue("reason"));
        assertEquals(403, amy.call("proto.roomSetRole", "target", 10013, "op", 2).getIntValue("reason"));
    }

    @Test
    public void theWatcherListComesInPagesOfTwenty() throws IOException {
        Store s = store();
        OtherAccount owner = new OtherAccount(s, 10021).enter(-1, "show");
        for (int uid = 10022; uid <= 10046; uid++) {
            new OtherAccount(s, uid).enter(owner.rid(), null);
        }
        assertEquals(20, owner.call("proto.roomUsers", "start", 0, "num", 20).getJSONArray("users").size());
        JSONArray rest = owner.call("proto.roomUsers", "start", 20, "num", 20).getJSONArray("users");
        assertEquals(5, rest.size());
        assertEquals(10042, rest.getJSONObject(0).getIntValue("uid"));
        assertEquals(25, owner.call("proto.roomPoll", "since", 0).getJSONObject("state").getIntValue("userNum"));
    }

    @Test
    public void theCommentListKeepsTheLastTwoHundred() {
        ShowComment comments = new ShowComment(RuntimeEnvironment.getApplication(), null);
        KRoomUserInfo amy = new KRoomUserInfo();
        amy.setNick("Amy");
        for (int i = 0; i < 201; i++) {
            comments.addComment(amy, null, "line " + i, CommentBean.TYPE_MSG, amy, 0);
        }
        assertEquals(200, comments.getAdapter().getItemCount());
    }
}
