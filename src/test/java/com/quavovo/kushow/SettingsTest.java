package com.quavovo.kushow;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.FeedbackIdeaActivity;
import com.quavovo.kushow.ui.activity.video.AboutActivity;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;
import com.quavovo.kushow.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 22: the settings screen (no screen of the app opens it, so it is started as "am start" would): the new-message
 * switch, clearing the cache, about, feedback, and the update check against an older and a newer version file.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsRowsDoWhatTheySay() {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}")));
            s.config.getJSONObject("version").put("versionCode", 0);
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.open(new Intent(RuntimeEnvironment.getApplication(), SettingVideoActivity.class));

        assertTrue(AppPreferences.getInstance().isRemindOnBackground());
        app.tap("id:setting_new_msg_notify_switch");
        assertFalse(AppPreferences.getInstance().isRemindOnBackground());

        app.tap("text:Clear cache").tap("text:Yes").settle(2000);
        assertEquals(Collections.singletonList("Cache cleared"), AppDriver.toastTexts());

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
}
