package com.quavovo.kushow.ui.activity.dub;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.ui.activity.video.FixVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: a dub from the library is downloaded, its lyrics follow the playing track, and a take recorded over it goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class DubTest {
    @Test
    public void dubFromTheLibraryPlaysWithItsLyricsAndIsRecordedOver() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.table("musics").insert(JSONObject.parseObject("{\"id\":5,\"name\":\"Moon song\","
                    + "\"lyric\":\"http://act.service.example/dub/5.l\",\"music\":\"http://act.service.example/dub/5.mp3\"}"));
            s.files.put("/dub/5.l", "[0,1000]<0,1000>one\n[1000,1000]<0,1000>two\n[2000,1000]<0,1000>three\n".getBytes(StandardCharsets.UTF_8));
            s.files.put("/dub/5.mp3", mp3(120));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);

        app.open(new Intent(RuntimeEnvironment.getApplication(), DubActivity.class));
        app.until(() -> AppDriver.texts().contains("Moon song"));
        app.tap("id:item_dub_imitate_fb");
        MouthShowActivity show = (MouthShowActivity) app.current();
        app.until(() -> show.lyricView.getVisibility() == View.VISIBLE && show.mediaPlayer != null && show.mediaPlayer.isPlaying());

        // The line shown is the one the track is at: "two" from 1 s to 2 s.
        app.settle(1500);
        long at = show.getPlaybackTime();
        assertTrue(at >= 1000 && at < 2000);
        assertEquals(1, show.lyricDrawer.findLineIndex(at));

        CameraSurfaceView camera = show.findViewById(R.id.mouth_show_surface_view);
        app.tap("id:mouth_show_record_iv");
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 200 && !(app.current() instanceof FixVideoActivity); i++) {
            camera.onPreviewFrame(frame, null);
            Thread.sleep(50);
            app.settle(100);
        }
        assertEquals(FixVideoActivity.class, app.current().getClass());
        assertEquals("from_mouth_show", app.current().getIntent().getAction());
    }

    /** MPEG-1 layer III frames at 128 kbit/s, 44.1 kHz (417 bytes each, 26 ms). */
    static byte[] mp3(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            byte[] f = new byte[417];
            f[0] = (byte) 0xff;
            f[1] = (byte) 0xfb;
            f[2] = (byte) 0x90;
            f[3] = (byte) 0x64;
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }
}
