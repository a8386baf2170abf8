package com.quavovo.kushow;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;
import com.quavovo.kushow.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 22: the settings screen's switch, clear cache, about, feedback and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsRowsDoWhatTheySay() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(3000);
        app.open(new Intent(RuntimeEnvironment.getApplication(), SettingVideoActivity.class)).show();
        boolean remind = AppPreferences.getInstance().isRemindOnBackground();
        app.tap("id:setting_new_msg_notify_switch").show();
        System.out.println("REMIND " + remind + " -> " + AppPreferences.getInstance().isRemindOnBackground());
        app.tap("id:setting_clear_cache").show();
        app.tap("text:Yes").settle(2000).show();
        System.out.println("TOAST " + AppDriver.toastTexts());
        app.tap("id:setting_acount_version_update").settle(2000).show();
        System.out.println("TOAST " + AppDriver.toastTexts());
        synchronized (s) {
            s.config.getJSONObject("version").put("versionCode", 2);
            s.config.getJSONObject("version").put("updateMessage", "Faster uploads");
        }
        app.tap("id:setting_acount_version_update").settle(2000).show();
        app.tap("text:Quit").show();
        app.tap("id:setting_about_us").show();
        app.back();
        app.tap("id:setting_suggestion_feedback").show();
        app.type("id:feedback_content", "More filters please");
        app.tap("id:feedback_submit").settle(1000).show();
        System.out.println("TOAST " + AppDriver.toastTexts());
        synchronized (s) {
            System.out.println("FEEDBACK " + s.table("feedback").all());
        }
    }
}
