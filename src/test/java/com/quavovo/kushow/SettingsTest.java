package com.quavovo.kushow;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.FeedbackIdeaActivity;
import com.quavovo.kushow.ui.activity.video.AboutActivity;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen (no screen of the app opens it, so it is started as "am start" would): the new-message
 * switch, the works cache's size (a resumed download kept at its served size) and clearing it, about, feedback, and the update check against an older and a newer version file.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsRowsDoWhatTheySay() throws IOException {
        Store s = signedInFollowingBen();
        synchronized (s) {
            s.config.getJSONObject("version").put("versionCode", 0);
        }
        // An earlier download stopped after 1 MB: the feed's resumes from there.
        File kept = keptAfterPart(1 << 20);
        AppDriver app = new AppDriver().launch().settle(3000);
        app.until(kept::exists);
        assertEquals(3 << 20, kept.length());
        app.open(new Intent(RuntimeEnvironment.getApplication(), SettingVideoActivity.class)).expect("3M");

        assertTrue(AppPreferences.getInstance().isRemindOnBackground());
        app.tap("id:setting_new_msg_notify_switch");
        assertFalse(AppPreferences.getInstance().isRemindOnBackground());

        app.tap("text:Clear cache").tap("text:Yes").settle(2000).expect("0M");
        assertEquals(Collections.singletonList("Cache cleared"), AppDriver.toastTexts());
        assertFalse(kept.exists());

        // The installed app is version 1: an older file says it is the latest, a newer one offers the update.
        app.tap("text:Check for updates").settle(2000);
        assertEquals(Collections.singletonList("You already have the latest version"), AppDriver.toastTexts());
        synchronized (s) {
            s.config.getJSONObject("version").fluentPut("versionCode", 2).put("updateMessage", "Faster uploads");
        }
        app.tap("text:Check for updates").settle(2000);
        assertTrue(AppDriver.texts().containsAll(java.util.Arrays.asList("New version available", "Faster uploads", "Update now")));
        app.tap("text:Quit");

        app.tap("text:About us");
        assertEquals(AboutActivity.class, app.current().getClass());
        assertTrue(AppDriver.texts().contains("Version 1.0"));
        app.back().tap("text:Feedback");
        assertEquals(FeedbackIdeaActivity.class, app.current().getClass());
        app.type("id:feedback_content", "More filters please").tap("id:feedback_submit").settle(2000);
        assertEquals(SettingVideoActivity.class, app.current().getClass());
        synchronized (s) {
            assertEquals("More filters please", s.table("feedback").get(1).getString("content"));
        }
    }

    /** A signed-in user who follows Ben, whose work of 3 MB the feed downloads before playing it. */
    static Store signedInFollowingBen() {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"nick\":\"Ben\"}")));
            s.table("follows").insert(JSONObject.parseObject("{\"uid\":10001,\"target\":10002}"));
            s.table("videos").insert(JSONObject.parseObject("{\"vid\":1,\"uid\":10002,\"desc\":\"Take\",\"path\":\"http://act.service.example/v/1.mp4\"}"));
            s.files.put("/v/1.mp4", new byte[3 << 20]);
            s.config.getJSONObject("stats").put("video_play_type", 0);
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        return s;
    }

    /** Where the work is kept (a chorus of it looks there), with an earlier download's part of the given length beside it. */
    static File keptAfterPart(int length) throws IOException {
        File kept = new File(PathUtils.getFriendsVideoDir(), "1.v");
        kept.getParentFile().mkdirs();
        Files.write(new File(kept.getPath() + ".temp").toPath(), new byte[length]);
        return kept;
    }
}
