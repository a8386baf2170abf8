/*
 * Starts the app twice: the first start must go from the splash to the guide after 2.5 s and,
 * after three swipes, to the login screen, while the second start must skip the guide, so passing
 * it on the first run is kept between starts.
 */
package com.quavovo.kushow;

import com.quavovo.kushow.activity.GuideActivity;
import com.quavovo.kushow.activity.StartActivity;
import com.quavovo.kushow.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The start up to the entry screen: splash, the first-run guide, then the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsGuideThenEntryScreenAndLaterStartsSkipTheGuide() {
        StandInServer.start();
        AppDriver app = new AppDriver().launch();
        assertEquals(StartActivity.class, app.current().getClass());
        app.settle(2500);
        assertEquals(GuideActivity.class, app.current().getClass());
        // Three swipes run through the guide's pages to its end.
        app.swipe().swipe().swipe();
        assertEquals(LoginActivity.class, app.current().getClass());

        AppDriver later = new AppDriver().launch().settle(2500);
        assertEquals(LoginActivity.class, later.current().getClass());
    }
}
