package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.chorus.ChorusAudioPlayer;
import com.quavovo.kushow.db.DraftDao;
import com.quavovo.kushow.ui.activity.PublicWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A performer's take and its marked lyrics are downloaded, the user sings beside it, keeps the MV as a draft,
 * previews the draft and publishes it through the multipart upload; the server lists it as a chorus of the take.
 */
@RunWith(RobolectricTestRunner.class)
public class ChorusTest {
    @Test
    public void performersTakeIsSungBesideSavedPreviewedAndPublished() throws Exception {
        Store s = StandInServer.start(80, "src/test/resources/making.json").store(); // Amy; Ben's take 90001 (3 s) and its lyrics
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);

        app.open(new Intent(RuntimeEnvironment.getApplication(), ChorusDownloadActivity.class).putExtra("extra_mv_id", 90001));
        RecyclerView lyrics = app.current().findViewById(R.id.chorus_download_recycler_view);
        app.until(() -> lyrics.getAdapter().getItemCount() == 4);
        app.tap("id:start_chorus_btn");
        app.until(() -> app.current() instanceof ChorusPreviewActivity); // the take's 3 s, sung beside it
        ChorusPreviewActivity preview = (ChorusPreviewActivity) app.current();
        ChorusAudioPlayer mix = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "player"), "audioPlayer");
        SeekBar bar = preview.findViewById(R.id.chorus_preview_progress);
        for (int drag = 0; drag < 2; drag++) { // dragged back to 1 s twice: the mix goes back with the video each time
            app.until(() -> mix.bytesWritten > 211680); // 1.2 s of the mix has played
            long played = mix.bytesWritten;
            bar.setProgress(bar.getMax() / 2);
            preview.onStopTrackingTouch(bar);
            app.until(() -> mix.bytesWritten < played);
        }
        app.tap("id:preview_store_rl");
        app.until(() -> app.current() instanceof DraftBoxActivity);
        assertEquals(1, DraftDao.getInstance(app.current()).loadAll().get(0).type);
        app.until(() -> AppDriver.texts().contains("Duet")).tap("text:Duet"); // the drafts list loads on its own thread
        assertEquals(DraftPreviewActivity.class, app.current().getClass());
        app.tap("id:upload_rl");
        assertEquals(PublicWorkActivity.class, app.current().getClass());
        app.type("id:public_work_desc_et", "our duet").tap("text:Post");
        app.until(() -> DraftDao.getInstance(RuntimeEnvironment.getApplication()).loadAll().isEmpty());

        synchronized (s) {
            JSONObject chorus = s.table("videos").first("desc", "our duet");
            assertEquals(10001, chorus.getIntValue("uid"));
            assertEquals(90001, chorus.getIntValue("chorus_id"));
            for (String key : new String[]{"path", "cover_img"}) {
                assertTrue(s.files.get(new java.net.URL(chorus.getString(key)).getPath()).length > 0);
            }
        }
    }

}
