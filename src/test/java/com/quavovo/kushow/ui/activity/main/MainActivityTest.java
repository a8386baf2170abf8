package com.quavovo.kushow.ui.activity.main;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.activity.HotRecommendActivity;
import com.quavovo.kushow.ui.activity.MVListActivity;
import com.quavovo.kushow.util.VideoInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A stored account starts on the main screen with its tabs; the feeds (hot, new, the
 * people followed) show the server's works, the work in front playing; the recommended people after sign-up are followed on "Done"; a
 * work's MV lists (hot and new). Data: src/test/resources/feeds.json (Amy follows Cat; Cat's work has the likes).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreenShowsTheFeedsAndTheListsItOpens() throws IOException {
        Store s = StandInServer.start(80, "src/test/resources/feeds.json").store();
        synchronized (s) {
            s.files.put("/v/2.mp4", Files.readAllBytes(Paths.get("src/test/resources/making-take.mp4"))); // 3 s
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(4000);
        assertEquals(MainActivity.class, app.current().getClass());
        app.expect("短片", "關注", "首頁", "消息", "我", "Cat dances");

        app.tap("text:短片").tap("text:最新").settle(1000).expect("Ben joins Cat");
        app.tap("text:關注").settle(1000).expect("Cat dances");
        // It plays through the app's proxy (the server's default video_play_type): its card shows the MP4's length.
        app.until(() -> app.frontTexts().contains("0:03"));
        assertFalse(app.frontTexts().contains("Ben joins Cat"));
        app.tap("text:我").expect("Amy", "ID: 10001", "Gifts: 2", "Medals: 1");

        // After sign-up: the people not followed yet, all checked; "Done" follows them and opens the main screen.
        app.open(new Intent(RuntimeEnvironment.getApplication(), HotRecommendActivity.class)).expect("Ben");
        app.tap("text:Done").settle(2000);
        assertEquals(MainActivity.class, app.current().getClass());
        synchronized (s) {
            assertEquals(2, s.table("follows").count("uid", 10001));
        }

        // The chorus works of Cat's work, hottest and newest.
        Intent mv = new Intent(RuntimeEnvironment.getApplication(), MVListActivity.class);
        app.open(mv.putExtra("extra_data", VideoInfoManager.getInstance().getVideo(2, false))).expect("1 joined", "Ben joins Cat");
        app.tap("text:Newest").expect("Ben joins Cat");

        // A server config without feed tabs: the next start still shows the main screen with its bottom tabs.
        synchronized (s) {
            s.config.getJSONObject("display").put("tabInfo", new JSONArray());
        }
        AppDriver again = new AppDriver().phone().launch().settle(4000);
        assertEquals(MainActivity.class, again.current().getClass());
        again.expect("首頁", "消息", "我");
    }
}
