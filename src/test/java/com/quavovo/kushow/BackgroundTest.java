package com.quavovo.kushow;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.TreeSet;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start runs PushService and HSingService (bound through ServiceConnectionListener) and stops FService
 * once a screen is up; a changed network makes HSingService's receiver log in again; a push message's payload
 * (GeTuiPushReceiver, action_get_payload) is counted and opens the screen it names.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Test
    public void servicesReceiversAndPushPayload() {
        Store s = StandInServer.start().store();
        JSONObject amy;
        synchronized (s) {
            // The returned user row is kept so its lastLogin can be read again after the network
            // change.
            amy = s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        // Comparing sets makes the check order-free, and FService missing from the set is how its
        // stop shows up.
        assertEquals(new TreeSet<>(Arrays.asList("com.quavovo.kushow.service.HSingService", "com.quavovo.kushow.service.PushService")),
                app.services());
        assertNotNull(HSingApplication.getInstance().getHSingService());

        long loggedIn;
        synchronized (s) {
            // This value is read after launch, so a larger value later can only come from the
            // login that the network change causes.
            loggedIn = amy.getLongValue("lastLogin");
        }
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile goes down and Wi-Fi comes up before the broadcast, so the receiver sees a
        // connected network when it reacts.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.settle(3000);
        synchronized (s) {
            assertTrue(amy.getLongValue("lastLogin") > loggedIn);
        }

        // setPackage limits the broadcast to the app's own receivers.
        Intent push = new Intent("action_get_payload").setPackage(context.getPackageName());
        push.putExtra("extra_data", "{\"controller\":\"com.quavovo.kushow.activity.WalletActivity\",\"property\":{}}");
        push.putExtra("extra_task_id", 7);
        context.sendBroadcast(push);
        app.settle(5000);
        assertEquals(WalletActivity.class, app.current().getClass());
        synchronized (s) {
            // The type 1 count row must hold the task id 7 that was sent in extra_task_id.
            assertEquals(7, s.table("pushCounts").first("type", 1).getIntValue("task"));
        }
    }
}
