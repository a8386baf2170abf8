package com.quavovo.kushow;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/**
 * The push service's message: its broadcast (the action GeTuiPushReceiver's filter names, action 10001 with a payload)
 * is counted as shown and notified; tapping the notification opens the screen its payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Test
    public void aPushServiceMessageIsNotifiedAndOpensItsRoute() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.push("{\"title\":\"Wallet\",\"content\":\"Coins for you\",\"taskId\":8,"
                + "\"data\":{\"controller\":\"com.quavovo.kushow.activity.WalletActivity\",\"property\":{}}}");
        app.until(() -> { synchronized (s) { return s.table("pushCounts").first("type", 0) != null; } });
        synchronized (s) {
            assertEquals(8, s.table("pushCounts").first("type", 0).getIntValue("task"));
        }
        app.tapNotification("Coins for you").until(() -> app.current() instanceof WalletActivity);
    }
}
