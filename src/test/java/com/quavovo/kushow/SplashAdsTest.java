package com.quavovo.kushow;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.activity.AdsActivity;
import com.quavovo.kushow.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/**
 * A start fetches the ad list (activity.getADList) and keeps it; the next start shows the ad over the main
 * screen, counts it shown (activity.reportAdCount type 1) and closes it when its countdown ends; a tapped ad counts a
 * click (type 2) and opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {
    @Test
    public void theSavedAdShowsOnTheNextStart() {
        Store s = StandInServer.start().store();
        JSONObject ad;
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}")));
            ad = s.table("ads").insert(JSONObject.parseObject("{\"name\":\"Summer\",\"image\":\"http://service.example/img/ad.png\","
                    + "\"link\":\"http://service.example/privacy.html\",\"showtime\":3}"));
            // Serves bytes at the ad image's path so the image download finds a file.
            s.files.put("/img/ad.png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        // The 5 s settle lets the first start fetch and keep the ad list; no ad appears on this
        // start.
        new AppDriver().launch().settle(5000);
        int shown;
        synchronized (s) {
            // Taken as a baseline, so the next check counts only the second start's report.
            shown = ad.getIntValue("shown");
        }

        AppDriver next = new AppDriver().launch().settle(3000);
        assertEquals(AdsActivity.class, next.current().getClass());
        synchronized (s) {
            assertEquals(shown + 1, ad.getIntValue("shown"));
        }
        // Allows up to 20 one-second settles for the 3-second countdown to close the ad, stopping
        // as soon as it has.
        for (int i = 0; i < 20 && next.current() instanceof AdsActivity; i++) {
            next.settle(1000);
        }
        assertEquals(MainActivity.class, next.current().getClass());

        AppDriver third = new AppDriver().launch().settle(3000);
        // Tapping the image must count one click and open the ad's own link.
        third.tap("id:ads_image").settle(1000);
        assertEquals(ActivityWebActivity.class, third.current().getClass());
        assertEquals("http://service.example/privacy.html", WebPagesTest.loaded());
        synchronized (s) {
            assertEquals(1, ad.getIntValue("clicked"));
        }
    }
}
