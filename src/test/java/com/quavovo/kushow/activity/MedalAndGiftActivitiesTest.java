package com.quavovo.kushow.activity;

import com.quavovo.kushow.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * One's medals (the owned ones) and the gifts one received, from the "me" tab and
 * from the achievements of one's space, and again after a load that failed offline. Data: src/test/resources/feeds.json (Amy owns medal 1; Ben gave her 2 roses).
 */
@RunWith(RobolectricTestRunner.class)
public class MedalAndGiftActivitiesTest {
    @Test
    public void medalsAndReceivedGiftsAreShown() {
        StandInServer.start(80, "src/test/resources/feeds.json");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.tap("text:我").tap("id:fragment_me_medal_rlayout").expect("You have received 1 medals", "First work");
        assertEquals(MedalActivity.class, app.current().getClass());
        app.back().tap("id:fragment_me_gift_rlayout").expect("You have received 2 gifts", "Rose", "X2");
        assertEquals(UserGiftActivity.class, app.current().getClass());
        app.back().tap("id:fragment_me_work_rlayout").tap("text:Achievements").expect("Gifts", "2", "x2", "Medals", "1");
    }

    @Test
    public void aRetryAfterAFailedLoadLeavesNoFailureNotice() {
        StandInServer.start(80, "src/test/resources/feeds.json");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000).tap("text:我");
        for (String[] screen : new String[][]{{"id:fragment_me_medal_rlayout", "First work"}, {"id:fragment_me_gift_rlayout", "Rose"}}) {
            app.network(false).tap(screen[0]).expect("Loading failed, tap to retry");
            app.network(true).tap("id:layout_no_data_img").expect(screen[1]);
            assertFalse(AppDriver.texts().contains("Loading failed, tap to retry"));
            app.back();
        }
    }
}
