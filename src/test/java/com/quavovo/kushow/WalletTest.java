package com.quavovo.kushow;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet shows the server's coins and beans and its coin packages; a purchase opens an order, which goes
 * along with it to Play billing, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Test
    public void walletShowsBalancesAndAnUnpaidPurchaseGrantsNothing() {
        Store s = StandInServer.start().store();
        JSONObject amy;
        synchronized (s) {
            amy = s.prepareUser(s.table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\",\"coin\":25,\"walletBalance\":40}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.tap("text:我").tap("id:fragment_me_money_rlayout").settle(2000);
        assertEquals(WalletActivity.class, app.current().getClass());
        // walletBalance 40 shows under Coins and coin 25 under Beans; on failure the message lists
        // every text on screen.
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().containsAll(Arrays.asList(
                "Coins", "40", "Beans", "25", "60 coins", "300 coins", "980 coins")));

        app.tap("text:60 coins").settle(1000);
        assertEquals(Collections.singletonList("Purchase failed"), AppDriver.toastTexts());
        synchronized (s) {
            assertEquals(40, amy.getIntValue("walletBalance"));
            assertEquals(0, s.table("purchases").size());
            assertEquals(1, s.table("orders").size());
            // The payload is the user's uid and the order id joined by a colon: uid 10001 with
            // order 1 would give 10001:1.
            String payload = amy.getIntValue("uid") + ":" + s.table("orders").all().get(0).getIntValue("id");
            // The first message logged under the billing service's tag must name that payload.
            assertTrue(ShadowLog.getLogsForTag("IInAppBillingService").get(0).msg.contains("(payload " + payload + ")"));
        }
    }
}
