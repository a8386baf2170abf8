package com.quavovo.rtmplive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.rtmplive.activity.FinishLiveShowActivity;
import com.quavovo.rtmplive.activity.PrepareLiveShowActivity;
import com.quavovo.rtmplive.activity.StartShowActivity;
import com.quavovo.rtmplive.customview.LiveLyricView;
import com.quavovo.rtmplive.profile.PathCropper;

import JNI.pack.KRoomJNI;
import JNI.pack.LibRtmpInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.natives.ShadowLibRtmpInterface;
import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ben prepares a show (cover, title), goes live (the camera streams to the push server), sings a song with its
 * lyrics, moves the push to another server, manages the room while Amy watches, ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class LiveHostTest {
    /** A picture as the gallery or the crop screen leaves it. */
    private static File picture(File f) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The song list (liveMusic) with one song, its accompaniment (seconds of silent MP3 frames) and its lyric, as served. */
    static void song(Store s, int seconds) {
        s.table("liveMusic").insert(JSONObject.parseObject("{\"id\":1,\"name\":\"Morning Road\",\"artist\":\"Amy Lin\",\"erlo\":0,"
                + "\"music\":\"http://www.media-host.example/music/1.mp3\",\"lyric\":\"http://www.media-host.example/music/1.lrc\"}"));
        byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz, stereo, no side info: silence
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) 0x90;
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        for (int i = 0; i < seconds * 44100 / 1152; i++) {
            mp3.write(frame, 0, frame.length);
        }
        s.files.put("/music/1.mp3", mp3.toByteArray());
        s.files.put("/music/1.lrc", ("[ti:Morning Road]\n[ar:Amy Lin]\n[1000,2000]<0,1000,0>Wake <1000,1000,0>up\n"
                + "[3000,2000]<0,1000,0>Morning <1000,1000,0>road\n[5000,3000]<0,1500,0>Sing <1500,1500,0>along\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The lyric line that the host's lyric view shows at the song's present time. */
    static String lyricLine(StartShowActivity host) {
        com.quavovo.kushow.views.LyricDrawer drawer = ((LiveLyricView) host.findViewById(R.id.liveshow_accompanied_lyric)).getDrawer();
        return drawer.lyrics.isEmpty() ? "" : drawer.lyrics.get(drawer.findLineIndex(host.getPlaybackTime())).lrc;
    }

    @Test
    public void benPreparesGoesLiveManagesTheRoomAndSeesTheSummary() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10001,\"nick\":\"Amy\",\"walletBalance\":50}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10002,\"mobile\":\"+886-922333444\",\"password\":\"secret2\",\"nick\":\"Ben\",\"live_verified\":1}")));
            s.config.getJSONObject("display").getJSONObject("liveButton").put("hidden", "0");
            song(s, 20);
        }
        AppDriver.signedIn("+886-922333444", "secret2");
        AppDriver app = new AppDriver().phone().launch().settle(3000);
        app.tap("text:" + app.current().getString(R.string.main_tab_new)).tap("id:liveshow_iv").settle(2000);
        assertEquals(PrepareLiveShowActivity.class, app.current().getClass());
        app.tap("id:prepareliveshow_icon").tap("text:" + app.current().getString(R.string.select_from_album));
        // the gallery answers with a picture, then the crop screen writes the cropped one where it was asked to
        shadowOf(app.current()).callOnActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(app.current().getCacheDir(), "picked.jpg")))));
        picture(new File(PathCropper.getCropUri().getPath()));
        shadowOf(app.current()).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
        app.settle(2000);
        assertTrue(s.table("users").get(10002).getString("livePic").startsWith("http://live.service.example/livepic/"));

        app.type("id:prepareliveshow_title", "Ben sings").tap("id:prepare_live_show_startlive").settle(2000);
        assertEquals(StartShowActivity.class, app.current().getClass());
        assertEquals("Ben sings", s.table("rooms").first("owner", 10002).getString("name"));
        assertTrue(LibRtmpInterface.isConnect());
        app.until(() -> ShadowLibRtmpInterface.videoPackets > 5); // the camera's frames, encoded, reach the push server
        StartShowActivity host = (StartShowActivity) app.current();

        // the song, found by a search over the song list (the hot songs show under the search), downloaded and sung
        String search = host.getString(R.string.search);
        app.tap("id:liveshow_gift_accompanied").waitFor(search).tap("text:" + search).typeHint(host.getString(R.string.input_search), "morning");
        app.tap("text:" + search).until(() -> java.util.Collections.frequency(AppDriver.texts(), "Morning Road") == 2);
        app.tap("text:" + host.getString(R.string.order_song)).until(() -> AppDriver.texts().contains(host.getString(R.string.k_song)));
        app.tap("text:" + host.getString(R.string.k_song));
        // the lyric moves on with the accompaniment as it plays (its lines start at 0 (the lead-in), 1, 3 and 5 s)
        app.until(() -> java.util.Arrays.asList("Morning road", "Sing along").contains(lyricLine(host)));

        app.tap("id:liveshow_change_server").tap("text:Hong Kong");
        app.until(() -> "t.live.service.example".equals(LibRtmpInterface.getRtmpIp()) && LibRtmpInterface.isConnect());
        int sent = ShadowLibRtmpInterface.videoPackets;
        app.until(() -> ShadowLibRtmpInterface.videoPackets > sent + 5);

        OtherAccount amy = new OtherAccount(s, 10001).enter(s.table("rooms").first("owner", 10002).getIntValue("rid"), null);
        amy.call("proto.roomText", "to", 0, "msg", "hi Ben", "type", 0);
        app.waitFor("Amy：hi Ben");
        assertTrue(AppDriver.texts().contains("Amy：hi Ben"));
        app.tap("text:Amy：hi Ben").settle(1000).tap("id:userinfo_card_do_manage").tap("text:" + app.current().getString(R.string.set_manager));
        app.until(() -> s.table("rooms").first("owner", 10002).getJSONArray("admins").contains(10001));
        assertEquals("10001", amy.events(615).get(0).getString("uid"));
        app.waitFor("Amy" + host.getString(R.string.be_set_manager));
        assertTrue(AppDriver.texts().contains("Amy" + host.getString(R.string.be_set_manager)));
        app.until(() -> KRoomJNI.getRoles().contains("Amy"));
        app.tap("id:liveshow_manager").tap("id:item_liveshow_manager_canclemanager").tap("text:" + host.getString(R.string.sure));
        app.waitFor(host.getString(R.string.manager_none));
        assertTrue(s.table("rooms").first("owner", 10002).getJSONArray("admins").isEmpty());
        app.back();

        app.back().tap("text:" + app.current().getString(R.string.sure));
        app.until(() -> app.current() instanceof FinishLiveShowActivity);
        assertEquals(1, amy.events(610).size());
    }
}
