package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.filterandrecord.media.FilterFactory;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: a take is shot with the camera and microphone, then gets the beauty filter and music from the list. */
@RunWith(RobolectricTestRunner.class)
public class ShootVideoTest {
    @Test
    public void shotTakeGoesToTheEditorWhereFilterAndMusicApply() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.files.put("/mv/kushow_mp3.json", ("{\"version\":1,\"mp3\":[{\"id\":7,\"file_name\":\"Sunny\","
                    + "\"file_url\":\"http://www.media-host.example/mv/7.mp3\"}]}").getBytes(StandardCharsets.UTF_8));
            s.files.put("/mv/7.mp3", mp3(100));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);

        app.open(new Intent(RuntimeEnvironment.getApplication(), ShootVideoActivity.class));
        CameraSurfaceView camera = app.current().findViewById(R.id.shoot_video_surface_view);
        assertTrue(camera.isCameraOpen());
        app.tap("id:shoot_video_record_iv");
        // The camera's preview frames for a bit over 3 s: past a tenth of the 30 s limit, so the take can be kept.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(60)) {
            camera.onPreviewFrame(frame, null);
        }
        app.settle(200).tap("id:shoot_video_sure_iv");
        app.until(() -> app.current() instanceof FixVideoActivity);

        File dir = new File(StoragePaths.tempDir);
        int frames = CameraUtils.bytesToInt(Files.readAllBytes(new File(dir, "videoinfo.tmp").toPath()));
        assertTrue(frames > 10);
        assertEquals(frames * 4, new File(dir, "timepts.tmp").length());
        assertTrue(new File(dir, "video.tmp").length() >= frames * (4 + 16));
        assertTrue(new File(dir, "audio.tmp").length() > 0);

        FixVideoActivity fix = (FixVideoActivity) app.current();
        app.tap("text:Beauty");
        assertEquals(FilterFactory.FilterType.FILTER_Beauty, fix.currentFilterType);
        app.tap("text:Music").tap("text:Sunny");
        app.until(() -> new File(dir, "mp3_dec_audio.tmp").length() > 0);
        assertTrue(fix.musicPath.endsWith(File.separator + "7"));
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
