package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.kushow.filterandrecord.media.Mp4TrackReaderTest;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;
import com.quavovo.kushow.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: a performer's take and its marked lyrics are downloaded, the user sings beside it, keeps the MV as a draft,
 * previews the draft and publishes it through the multipart upload; the server lists it as a chorus of the take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ChorusTest.PlatformExtractor.class, ChorusTest.PlatformRetriever.class})
public class ChorusTest {
    @Test
    public void performersTakeIsSungBesideSavedPreviewedAndPublished() throws Exception {
        Store s = StandInServer.start().store();
        String lrc = "[0,1000]<0,1000>one\n[1000,1000]<0,1000>two\n[2000,1000]<0,1000>three\n";
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"nick\":\"Ben\"}")));
            s.table("videos").insert(JSONObject.parseObject("{\"vid\":1,\"uid\":10002,\"name\":\"Duet\",\"desc\":\"Duet\",\"type\":2,"
                    + "\"chorusLyric\":\"http://act.service.example/chorus/1.l\",\"path\":\"http://act.service.example/chorus/1.mp4\","
                    + "\"cover_img\":\"http://act.service.example/chorus/1.png\"}"));
            s.files.put("/chorus/1.l", ("{\"lyric\":\"" + Base64.getEncoder().encodeToString(lrc.getBytes(StandardCharsets.UTF_8))
                    + "\",\"mark\":[\"0,2\",\"1\",\"\"]}").getBytes(StandardCharsets.UTF_8));
            s.files.put("/chorus/1.png", cover.toByteArray());
            s.files.put("/chorus/1.mp4", Mp4TrackReaderTest.mp4(new byte[]{0x67, 0x42, 0, 0x1e}, new byte[]{0x68, 1}, new byte[4000]));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);
        // What the platform's media framework reads out of the downloaded take: 3 s, 75 video samples, stereo sound.
        DataSource take = DataSource.toDataSource(PathUtils.getFriendsVideoDir() + "/1.v");
        ShadowMediaMetadataRetriever.addMetadata(take, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(take, MediaFormat.createVideoFormat("video/avc", 480, 480), new byte[307200 * 75]);
        ShadowMediaExtractor.addTrack(take, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[3 * 176400]);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        app.open(new Intent(RuntimeEnvironment.getApplication(), ChorusDownloadActivity.class).putExtra("extra_mv_id", 1));
        RecyclerView lyrics = app.current().findViewById(R.id.chorus_download_recycler_view);
        app.until(() -> lyrics.getAdapter().getItemCount() == 4);
        app.tap("id:start_chorus_btn");
        app.until(() -> app.current() instanceof ChorusShootActivity);
        CameraSurfaceView camera = app.current().findViewById(R.id.camera_sv);
        app.until(camera::isCameraOpen);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 300 && !(app.current() instanceof ChorusPreviewActivity); i++) {
            camera.onPreviewFrame(frame, null);
            Thread.sleep(40);
            app.settle(100);
        }
        app.tap("id:preview_store_rl");
        app.until(() -> app.current() instanceof DraftBoxActivity);
        assertEquals(1, DraftDao.getInstance(app.current()).loadAll().get(0).type);
        app.tap("text:Duet");
        assertEquals(DraftPreviewActivity.class, app.current().getClass());
        app.tap("id:upload_rl");
        assertEquals(PublicWorkActivity.class, app.current().getClass());
        app.type("id:public_work_desc_et", "our duet").tap("text:Post");
        app.until(() -> DraftDao.getInstance(RuntimeEnvironment.getApplication()).loadAll().isEmpty());

        synchronized (s) {
            JSONObject chorus = s.table("videos").first("desc", "our duet");
            assertEquals(10001, chorus.getIntValue("uid"));
            assertEquals(1, chorus.getIntValue("chorus_id"));
            for (String key : new String[]{"path", "cover_img"}) {
                assertTrue(s.files.get(new java.net.URL(chorus.getString(key)).getPath()).length > 0);
            }
        }
    }

    /** As the platform's extractor does: each sample is written at the offset, and position and limit frame it. */
    @Implements(MediaExtractor.class)
    public static class PlatformExtractor extends ShadowMediaExtractor {
        @Override
        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            buffer.clear().position(offset);
            int n = super.readSampleData(buffer, offset);
            buffer.limit(offset + Math.max(n, 0)).position(offset);
            return n;
        }
    }

    /** As the platform's retriever does: a frame of the video opened (blank, as this decoder draws nothing). */
    @Implements(MediaMetadataRetriever.class)
    public static class PlatformRetriever extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            return frame != null ? frame : Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        }
    }
}
