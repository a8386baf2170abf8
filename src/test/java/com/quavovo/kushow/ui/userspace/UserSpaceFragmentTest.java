package com.quavovo.kushow.ui.userspace;

import android.content.Intent;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.ui.activity.me.UserFocusFansActivity;
import com.quavovo.kushow.ui.activity.me.UserWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/**
 * A user's space opened from the feed (profile, works, achievements), unfollowed and followed again with
 * its button, reported; a user's works; one's own fans and follows from the "me" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceFragmentTest {
    @Test
    public void aUserSpaceShowsTheUserAndFollowsAndReports() {
        Store s = StandInServer.start(80, "src/test/resources/feeds.json").store();
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(4000);
        app.tap("id:friends_works_head_roundImg").settle(1000).expect("Cat", "ID: 10003", "Cat dances", "Following", "x3");
        assertEquals(UserSpaceActivity.class, app.current().getClass());

        app.tap("id:action_tab_focus_tv").tap("text:Yes").expect("Follow");
        assertEquals(0, follows(s));
        app.tap("id:action_tab_focus_tv").expect("Following");
        assertEquals(1, follows(s));

        app.tap("id:user_space_more").tap("text:Report");
        assertEquals(BaseWebViewActivity.class, app.current().getClass());
        assertEquals(10003, app.current().getIntent().getIntExtra("extra_target_uid", 0));

        // No screen opens a user's works (a pushed route does): it is started as the route would.
        app.open(new Intent(RuntimeEnvironment.getApplication(), UserWorkActivity.class).putExtra("extra_uid", 10002));
        app.expect("Ben joins Cat").scroll().expect("Ben sings");
        synchronized (s) { // a second fan: a row each, on one screen
            s.table("follows").insert(com.alibaba.fastjson.JSONObject.parseObject("{\"uid\":10003,\"target\":10001}"));
        }
        app.back().back().back().tap("text:我").tap("id:fragment_me_fan_rlayout").expect("Ben", "Cat");
        assertEquals(UserFocusFansActivity.class, app.current().getClass());
        app.back().tap("id:fragment_me_focus_rlayout").expect("Cat");
    }

    /** How many times Amy follows Cat. */
    private static long follows(Store s) {
        synchronized (s) {
            return s.table("follows").where("uid", 10001).stream().filter(f -> f.getIntValue("target") == 10003).count();
        }
    }
}
