package com.quavovo.kushow.ui.activity;

import android.content.Intent;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.ui.activity.video.ClickLikeActivity;
import com.quavovo.kushow.util.VideoInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A work opened from the feed plays, is liked and unliked, gets a comment that is then deleted and a gift,
 * and shows its gift rank and the people who liked it. Data: src/test/resources/feeds.json (Ben liked Cat's work 2 and gave
 * it 3 roses).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailActivityTest {
    @Test
    public void aWorkPlaysAndTakesLikesCommentsAndShowsItsRanks() {
        Store s = StandInServer.start(80, "src/test/resources/feeds.json").store();
        synchronized (s) {
            s.table("users").get(10001).put("walletBalance", 15);
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(4000);
        app.tap("text:Cat dances").settle(1000);
        assertEquals(WorkDetailActivity.class, app.current().getClass());
        int played = plays(s);
        app.tap("id:friends_works_head_show_sv").settle(3000).expect("0:10");
        assertEquals(played + 1, plays(s));

        app.tap("id:work_detail_like_dct");
        assertEquals(2, count(s, "likes"));
        app.settle(600).tap("id:work_detail_like_dct");
        assertEquals(1, count(s, "likes"));

        app.tap("id:work_detail_comm_dct").type("id:chat_bottombar_edit_text", "What a dance");
        app.tap("id:chat_bottombar_action");
        assertEquals(2, count(s, "comments"));
        app.scroll().tap("text:What a dance").tap("text:OK").settle(1000);
        assertEquals(1, count(s, "comments"));
        assertFalse(app.frontTexts().contains("What a dance"));

        // A rose (10 coins) from Amy's 15 coins: they go down and a second is refused; the work's gift rank lists
        // her under Ben, a row each on one screen.
        app.tap("id:work_detail_gift_dct").tap("text:Rose").tap("id:bottom_layout_send_gift_tv").settle(1000);
        assertEquals(5, balance(s));
        app.tap("id:work_detail_gift_dct").tap("text:Rose").tap("id:bottom_layout_send_gift_tv").expect("Not enough coins. Top up now?");
        assertEquals(5, balance(s));
        app.back();
        app.tap("id:enter_gift_list_iv").expect("Ben", "Charm: 30", "X3", "Amy", "Charm: 10", "X1");
        assertEquals(GiftListActivity.class, app.current().getClass());

        // No screen opens the people who liked a work (a pushed route does): it is started as the route would.
        Intent likers = new Intent(RuntimeEnvironment.getApplication(), ClickLikeActivity.class).setAction("action_get_video_item");
        app.open(likers.putExtra("get_video_item", VideoInfoManager.getInstance().getVideo(2, false))).expect("Ben");
    }

    private static int plays(Store s) {
        synchronized (s) {
            return s.table("videos").get(2).getIntValue("listenCount");
        }
    }

    private static int balance(Store s) {
        synchronized (s) {
            return s.table("users").get(10001).getIntValue("walletBalance");
        }
    }

    private static int count(Store s, String table) {
        synchronized (s) {
            return s.table(table).count("vid", 2);
        }
    }
}
