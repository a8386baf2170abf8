package com.quavovo.rtmplive;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellelio.audio.AccompanyPlayer;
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
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The branches under the host's songs and server choice: with one push server there is nothing to choose; a song
 * that plays to its end takes its lyric and controls away; the sound panel's concert option sets the concert scene;
 * a song stopped by the host stops its accompaniment; a verified host who opened the live screen at once finds no
 * spinner when the menu opens again; a full page of songs loads the next page; a loud song on the speaker is clipped.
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
        String make = app.current().getString(R.string.main_tab_new);
        app.tap("text:" + make).tap("id:liveshow_iv").settle(2000).back(); // verified: the status is kept
        app.tap("text:" + make).tap("id:liveshow_iv").settle(2000).back(); // opened at once from the kept status
        app.tap("text:" + make);
        for (View w : AppDriver.windows()) {
            if (w.findViewById(R.id.liveshow_iv) != null) assertFalse(w.findViewById(R.id.loading).isShown());
        }
        app.tap("id:liveshow_iv").settle(2000);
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

        synchronized (s) {
            for (int i = 2; i <= 21; i++) {
                s.table("liveMusic").insert(JSONObject.parseObject("{\"id\":" + i + ",\"name\":\"Song " + i + "\",\"artist\":\"Ben\",\"erlo\":0}"));
            }
        }
        app.tap("id:liveshow_gift_accompanied").waitFor(host.getString(R.string.song_tab_hot));
        app.tap("text:" + host.getString(R.string.song_tab_hot)).waitFor("Song 2");
        String more = host.getString(R.string.load_more);
        for (int i = 0; i < 20 && !AppDriver.texts().contains(more) && !AppDriver.texts().contains("Song 21"); i++) app.scroll();
        app.until(() -> AppDriver.texts().contains("Song 21")); // the second page, after the first 20
    }

    @Test
    public void aLoudSongOnTheSpeakerIsClippedNotWrapped() {
        byte[] pcm = {(byte) 0xd0, 0x07, 0x30, (byte) 0xf8}; // 2000 and -2000
        ReflectionHelpers.callInstanceMethod(new AccompanyPlayer(), "applyVolume",
                ClassParameter.from(byte[].class, pcm), ClassParameter.from(float.class, 30f));
        assertArrayEquals(new byte[]{(byte) 0xff, 0x7f, 0x00, (byte) 0x80}, pcm); // 32767 and -32768
    }
}
