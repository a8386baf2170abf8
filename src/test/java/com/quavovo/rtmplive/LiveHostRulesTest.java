package com.quavovo.rtmplive;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mp3.decoder.RecordingSession;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.rtmplive.activity.StartShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The branches under the host's songs and server choice: with one push server there is nothing to choose; a song
 * that plays to its end takes its lyric and controls away; the sound panel's concert option sets the concert scene;
 * a song stopped by the host stops its accompaniment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class LiveHostRulesTest {
    @Test
    public void oneServerNoChoiceAndASongEndsOrIsStopped() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10002,\"mobile\":\"+886-922333444\",\"password\":\"secret2\",\"nick\":\"Ben\",\"live_verified\":1}")));
            s.config.getJSONObject("display").getJSONObject("liveButton").put("hidden", "0");
            s.config.put("liveRoutes", JSON.parseArray("[{\"name\":\"Taipei\",\"host\":\"live.service.example\"}]"));
            LiveHostTest.song(s, 4);
        }
        AppDriver.signedIn("+886-922333444", "secret2");
        AppDriver app = new AppDriver().phone().launch().settle(3000);
        app.tap("text:" + app.current().getString(R.string.main_tab_new)).tap("id:liveshow_iv").settle(2000);
        app.type("id:prepareliveshow_title", "Ben sings").tap("id:prepare_live_show_startlive").settle(2000);
        StartShowActivity host = (StartShowActivity) app.current();

        app.settle(2000).tap("id:liveshow_change_server");
        assertEquals(host.getString(R.string.no_more_server), ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.texts().contains("Taipei"));

        View lyric = host.findViewById(R.id.liveshow_accompanied_lyric);
        app.tap("id:liveshow_gift_accompanied").waitFor(host.getString(R.string.order_song)).tap("text:" + host.getString(R.string.order_song));
        app.until(() -> AppDriver.texts().contains(host.getString(R.string.k_song)));
        app.tap("text:" + host.getString(R.string.k_song));
        assertEquals(View.VISIBLE, lyric.getVisibility());
        app.until(() -> lyric.getVisibility() == View.GONE); // 4 s later the song is over
        assertEquals(0, host.getPlaybackTime());

        // sung again from the host's own songs, then stopped
        app.tap("id:liveshow_gift_accompanied").waitFor(host.getString(R.string.k_song)).tap("text:" + host.getString(R.string.k_song));
        app.until(() -> host.getPlaybackTime() > 0);
        app.tap("id:liveshow_accompanied_sounde_ffect").tap("id:dialog_accompanied_concert");
        assertEquals(RecordingSession.Scene.kConcert, ReflectionHelpers.getField(ReflectionHelpers.getField(host, "streamer"), "scene"));
        app.tap("id:liveshow_accompanied_close");
        assertEquals(View.GONE, lyric.getVisibility());
        assertEquals(0, host.getPlaybackTime());
    }
}
