package com.quavovo.rtmplive;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/**
 * Roles in a room as the watcher's screen takes them: made a manager by the host, Amy gets the room management
 * panel, which for a manager (role 1) lists only the muted users, and unmutes one; no longer a manager, she loses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class LiveManagerRolesTest {
    @Test
    public void aManagerSeesOnlyTheMutedAndLosesThePanelWithTheRole() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.config.getJSONObject("display").getJSONObject("liveButton").put("hidden", "0");
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10001,\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10002,\"nick\":\"Ben\"}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10003,\"nick\":\"Cat\"}")));
        }
        // A room id of -1 makes enter create the room under this name; Cat then joins it by its
        // rid.
        OtherAccount ben = new OtherAccount(s, 10002).enter(-1, "Ben sings");
        new OtherAccount(s, 10003).enter(ben.rid(), null);
        // Cat is the user the panel later lists, and whose entry in the room's banned list the
        // unmute clears.
        ben.call("proto.roomSetRole", "target", 10003, "op", 10002);
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.tap("text:直播").waitFor("Ben sings").tap("text:Ben sings").settle(2000);
        View manage = app.current().findViewById(R.id.liveshow_manager);
        app.until(() -> manage.getVisibility() == View.GONE); // a watcher has no room management

        ben.call("proto.roomSetRole", "target", 10001, "op", 10001);
        app.until(() -> manage.getVisibility() == View.VISIBLE);
        app.tap("id:liveshow_manager").waitFor("Cat");
        List<View> windows = AppDriver.windows();
        // The panel is read from the last window in the list, the one opened last.
        RecyclerView list = windows.get(windows.size() - 1).findViewById(R.id.liveshow_manager_rv);
        assertEquals(2, list.getAdapter().getItemCount()); // the muted users' header and Cat: no managers' part
        app.tap("id:item_liveshow_manager_cantalk").tap("text:" + app.current().getString(R.string.sure));
        // This waits on the server's record, not the screen, so the unmute is known to have
        // reached the server.
        app.until(() -> s.table("rooms").get(ben.rid()).getJSONArray("banned").isEmpty());
        app.waitFor(app.current().getString(R.string.manager_muted_none)).back();

        // Op 1 takes the role away again, and the management button must then hide.
        ben.call("proto.roomSetRole", "target", 10001, "op", 1);
        app.until(() -> manage.getVisibility() == View.GONE);
    }
}
