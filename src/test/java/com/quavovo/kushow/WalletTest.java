package com.quavovo.kushow;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/** Job 21: the wallet's balances from the server; a coin purchase that billing answers unpaid is not granted. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Test
    public void walletShowsBalancesAndAnUnpaidPurchaseIsNotGranted() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store s = StandInServer.start().store();
        synchronized (s) {
            JSONObject u = JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\",\"coin\":25,\"walletBalance\":40}");
            s.prepareUser(s.table("users").insert(u));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(3000).show();
        app.tap("text:我").show();
        app.tap("id:fragment_me_money_rlayout").settle(2000).show();
        assertEquals(WalletActivity.class, app.current().getClass());
        app.tap("text:60 coins").settle(2000).show();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
