package com.quavovo.kushow.ui.activity.dub;

import android.content.Intent;
import android.view.View;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.ui.activity.video.FixVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A dub from the library is downloaded, its lyrics follow the playing track, and a take recorded over it goes to the editor. */
@RunWith(RobolectricTestRunner.class)
public class DubTest {
    @Test
    public void dubFromTheLibraryPlaysWithItsLyricsAndIsRecordedOver() throws Exception {
        StandInServer.start(80, "src/test/resources/making.json"); // Amy; the dub library: "Moon song" (90005), its lyric and MP3
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().phone().launch().settle(3000);

        app.open(new Intent(RuntimeEnvironment.getApplication(), DubActivity.class));
        app.until(() -> AppDriver.texts().contains("Moon song"));
        app.tap("id:item_dub_imitate_fb");
        MouthShowActivity show = (MouthShowActivity) app.current();
        app.until(() -> show.lyricView.getVisibility() == View.VISIBLE && show.mediaPlayer != null && show.mediaPlayer.isPlaying());

        // The line shown is the one the track is at: "over the" from 1 s to 2 s.
        app.settle(1500);
        long at = show.getPlaybackTime();
        assertTrue(at >= 1000 && at < 2000);
        assertEquals(1, show.lyricDrawer.findLineIndex(at));

        app.tap("id:mouth_show_record_iv");
        app.until(() -> app.current() instanceof FixVideoActivity);
        assertEquals("from_mouth_show", app.current().getIntent().getAction());
    }

}
