package com.quavovo.kushow.ui.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.filterandrecord.media.CameraUtils;
import com.quavovo.kushow.filterandrecord.media.Mp4TrackReader;
import com.quavovo.kushow.filterandrecord.media.StoragePaths;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.ui.activity.video.DraftBoxActivity;
import com.quavovo.kushow.ui.activity.video.FixVideoActivity;
import com.quavovo.kushow.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A recorded take is edited with the beauty filter and composed into a draft, kept in the drafts box, and
 * published from there: the upload reaches the server's videos table, the draft is dropped and the feed shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishWorkTest {
    @Test
    public void editedTakeIsSavedAsDraftAndPublishedFromTheDraftsBox() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);
        app.tap("text:關注").tap("text:短片"); // both feed tabs open: each one listens to the upload
        writeTake(24);

        app.open(new Intent(RuntimeEnvironment.getApplication(), FixVideoActivity.class).setAction("from_shoot_video"));
        app.tap("text:Beauty").tap("text:Next");
        app.until(() -> app.current() instanceof PublicWorkActivity);
        List<Draft> drafts = DraftDao.getInstance(app.current()).loadAll();
        assertEquals(1, drafts.size());
        File dir = new File(PathUtils.getDraftDir(), String.valueOf(drafts.get(0).createTime));
        long composed = new File(dir, drafts.get(0).createTime + ".v").length();
        assertTrue(composed > 0 && new File(dir, drafts.get(0).createTime + ".cover").exists());
        new Mp4TrackReader(new File(dir, drafts.get(0).createTime + ".v").getPath()).parse(); // an MP4 the app reads back

        // Keep it for later: back to the editor, leave it, and find the draft in the drafts box.
        app.back().tap("text:Continue editing").back().tap("text:Yes");
        app.tap("text:我").tap("id:fragment_me_draft_rlayout");
        assertEquals(DraftBoxActivity.class, app.current().getClass());
        app.tap("id:item_draft_box_issue_fb");
        app.type("id:public_work_desc_et", "my first clip").tap("text:Post");
        app.until(() -> DraftDao.getInstance(RuntimeEnvironment.getApplication()).loadAll().isEmpty());

        JSONObject work;
        synchronized (s) {
            work = s.table("videos").first("desc", "my first clip");
            assertEquals(10001, work.getIntValue("uid"));
            assertEquals(composed, s.files.get("/works/" + work.getIntValue("vid") + "/video.mp4").length);
        }
        app.tap("text:首頁");
        app.until(() -> AppDriver.texts().contains("my first clip"));
    }

    /** A take as ShootVideoActivity's recorder leaves it: frame count and time, frame gaps, sized H.264 units, PCM. */
    static void writeTake(int frames) throws Exception {
        File dir = new File(StoragePaths.tempDir);
        dir.mkdirs();
        try (OutputStream info = new FileOutputStream(new File(dir, "videoinfo.tmp"));
             OutputStream pts = new FileOutputStream(new File(dir, "timepts.tmp"));
             OutputStream video = new FileOutputStream(new File(dir, "video.tmp"));
             OutputStream audio = new FileOutputStream(new File(dir, "audio.tmp"))) {
            info.write(CameraUtils.intToBytes(frames));
            info.write(CameraUtils.intToBytes(frames * 1000 / 24));
            for (int i = 0; i < frames; i++) {
                pts.write(CameraUtils.intToBytes(41));
                video.write(CameraUtils.intToBytes(8));
                video.write(new byte[]{9, 9, 9, 9, 9, 9, 9, (byte) i});
            }
            audio.write(new byte[frames * 44100 * 4 / 24]);
        }
    }
}
