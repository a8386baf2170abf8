/*
 * Plays Amy's side on the app while Ben is an OtherAccount whose polling thread records the room
 * events sent to him. Each of Amy's actions is checked twice: on her screen, and in Ben's events
 * or the store. Anything crossing from the server takes real time, so checks wait in bounded loops
 * of settle plus sleep instead of asserting at once. users() must run first, because it fills the
 * store field and signs Amy in before launch.
 */
package com.quavovo.rtmplive;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.rtmplive.activity.LiveShowActivity;
import com.quavovo.rtmplive.activity.UnStartShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Amy watches Ben's show from the live list (what each one sends, the other sees), comes back from the live badge in
 * his space, then finds it ended. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class LiveWatchTest {
    private Store s;

    /**
     * Amy and Ben are added only when uid 10001 is absent, so a store that already holds them gets
     * no second copies.
     */
    private void users() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16)); // endless view animations then end each settle
        s = StandInServer.start().store();
        synchronized (s) {
            s.config.getJSONObject("display").getJSONObject("liveButton").put("hidden", "0");
            if (s.table("users").get(10001) == null) {
                s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10001,\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\",\"walletBalance\":50}")));
                s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10002,\"mobile\":\"+886-922333444\",\"password\":\"secret2\",\"nick\":\"Ben\"}")));
            }
        }
        AppDriver.signedIn("+886-912345678", "secret1");
    }

    private static boolean shows(String text) {
        return AppDriver.texts().contains(text);
    }

    /** Lets the app run until text shows (what comes from the other phone or the server takes real time). */
    private static boolean shows(AppDriver app, String text) throws InterruptedException {
        // The loop runs at most 50 rounds of 100 ms sleep each, so it gives up after at least 5 s
        // of real time if the text never shows.
        for (int i = 0; i < 50 && !shows(text); i++) {
            app.settle(100);
            Thread.sleep(100);
        }
        // The text is checked again after the loop, so the caller's assertTrue fails when the time
        // ran out.
        return shows(text);
    }

    @Test
    public void amyWatchesBensShowChatsGivesAndLeaves() throws Exception {
        users();
        OtherAccount ben = new OtherAccount(s, 10002).enter(-1, "Ben sings");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.tap("text:直播");
        assertTrue(shows(app, "Ben sings"));
        app.tap("text:Ben sings").settle(2000);
        assertEquals(LiveShowActivity.class, app.current().getClass());
        ben.call("proto.roomText", "to", 0, "msg", "hello Amy", "type", 0);
        assertTrue(shows(app, "Ben：hello Amy"));
        // Ben receives event 602 when Amy enters. Its user field is itself a JSON string, so it is
        // parsed a second time.
        assertEquals("Amy", JSONObject.parseObject(ben.events(602).get(0).getString("user")).getString("nick"));

        app.tap("id:liveshow_subComment").type("id:chat_bottombar_edit_text", "hi Ben").tap("id:chat_bottombar_action").settle(1000);
        assertEquals("hi Ben", ben.events(605).get(0).getString("msg"));

        app.tap("id:liveshow_gift_accompanied").settle(1500).tap("text:Cake").tap("id:bottom_layout_send_gift_tv").settle(1500);
        // The balance is 50 before and 40 after, so the Cake took 10 from Amy's wallet.
        assertEquals(40, s.table("users").get(10001).getIntValue("walletBalance"));
        assertEquals("Cake", JSONObject.parseObject(ben.events(611).get(0).getString("gift")).getString("name"));
        assertTrue(shows("Amy：sent 1 x Cake"));

        app.tap("id:liveshow_flower").settle(1000);
        assertEquals(1, ben.events(623).size());
        assertEquals(1, s.table("rooms").get(ben.rid()).getIntValue("flower_all"));

        app.tap("id:liveshow_contribution_zhuan");
        assertTrue(shows(app, "Amy"));
        app.back().tap("id:liveshow_watcher_ll");
        assertTrue(shows(app, "ID:10002"));
        app.back().tap("id:liveshow_share");
        assertTrue(shows("Facebook"));
        // Leaving the room shows up at Ben as a single 603 event.
        app.back().back().settle(1500);
        assertEquals(1, ben.events(603).size());

        // the live badge in Ben's space opens his room again (its id: his uid)
        ((BasicActivity) app.current()).openUserSpace(10002);
        app.settle(2000).tap("id:header_space_desc_inshow");
        // Waits up to 50 rounds for Ben to hold a second 602, which is Amy's second entry.
        for (int i = 0; i < 50 && ben.events(602).size() < 2; i++) {
            app.settle(100);
            Thread.sleep(100);
        }
        assertEquals(2, ben.events(602).size());
        assertEquals(LiveShowActivity.class, app.current().getClass());
        app.back().back().settle(1500);

        // Ben ends his show; the room opened again (as his space's live badge opens it) sends Amy to his card
        ben.call("proto.roomLeave");
        // The room is opened straight by intent, with the roomId and uid extras.
        app.open(new Intent(app.current(), LiveShowActivity.class).putExtra("roomId", ben.rid()).putExtra("uid", 10002));
        // Allows up to 30 rounds, at least 3 s of real sleep, for the app to find the show over
        // and move on.
        for (int i = 0; i < 30 && app.current().getClass() != UnStartShowActivity.class; i++) {
            app.settle(100);
            Thread.sleep(100);
        }
        assertEquals(UnStartShowActivity.class, app.current().getClass());
    }
}
