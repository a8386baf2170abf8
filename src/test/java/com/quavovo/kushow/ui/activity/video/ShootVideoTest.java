package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;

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

import java.io.File;
import java.nio.file.Files;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A take is shot with the camera and microphone, then gets the beauty filter and music from the list. */
@RunWith(RobolectricTestRunner.class)
public class ShootVideoTest {
    @Test
    public void shotTakeGoesToTheEditorWhereFilterAndMusicApply() throws Exception {
        StandInServer.start(80, "src/test/resources/making.json"); // Amy; the music list: "Sunny" (id 7)
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);

        app.open(new Intent(RuntimeEnvironment.getApplication(), ShootVideoActivity.class));
        CameraSurfaceView camera = app.current().findViewById(R.id.shoot_video_surface_view);
        assertTrue(camera.isCameraOpen());
        app.tap("id:shoot_video_record_iv");
        // Past a tenth of the 30 s limit the take can be kept.
        app.until(() -> app.current().findViewById(R.id.shoot_video_sure_iv).isShown()).tap("id:shoot_video_sure_iv");
        app.until(() -> app.current() instanceof FixVideoActivity);

        File dir = new File(StoragePaths.tempDir);
        // videoinfo.tmp holds the frame count as an int, decoded by CameraUtils.bytesToInt.
        int frames = CameraUtils.bytesToInt(Files.readAllBytes(new File(dir, "videoinfo.tmp").toPath()));
        assertTrue(frames > 10);
        // Each frame has a 4-byte timestamp and at least 20 bytes of video, so with 12 frames
        // timepts.tmp is exactly 48 bytes and video.tmp is at least 240.
        assertEquals(frames * 4, new File(dir, "timepts.tmp").length());
        assertTrue(new File(dir, "video.tmp").length() >= frames * (4 + 16));
        assertTrue(new File(dir, "audio.tmp").length() > 0);

        FixVideoActivity fix = (FixVideoActivity) app.current();
        app.tap("text:Beauty");
        assertEquals(FilterFactory.FilterType.FILTER_Beauty, fix.currentFilterType);
        app.tap("text:Music").tap("text:Sunny");
        // The decoded track appears some time after the tap, so the test polls until
        // mp3_dec_audio.tmp has data.
        app.until(() -> new File(dir, "mp3_dec_audio.tmp").length() > 0);
        // The music path ends in the track id, which is 7 for "Sunny".
        assertTrue(fix.musicPath.endsWith(File.separator + "7"));
    }

}
