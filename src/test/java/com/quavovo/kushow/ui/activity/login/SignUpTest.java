package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.HotRecommendActivity;
import com.quavovo.kushow.activity.RegisterActivity2;
import com.quavovo.kushow.activity.SetBriefInfoActivity;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new user signs up from the entry screen with a phone number, sets a password and a profile, and reaches the main screen;
 * the password (one with "@") logs in again. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Test
    public void newUserSignsUpByPhoneSetsProfileAndReachesMainScreen() {
        StandInServer server = StandInServer.start();
        // Three swipes from the first screens must leave LoginActivity in front, which the next
        // line checks.
        AppDriver app = new AppDriver().launch().settle(2500).swipe().swipe().swipe();
        assertEquals(LoginActivity.class, app.current().getClass());

        app.tap("id:activity_login_register_tv");
        // The code 886 and this number appear again, joined as "+886-933444555", in the stored
        // user read below.
        app.typeHint("Country calling code", "886").typeHint("Phone number", "933444555").tap("text:Log in");
        assertEquals(RegisterActivity2.class, app.current().getClass());
        app.type("id:activity_register2_et", "abc").tap("id:activity_register2_finish");
        // The three-character "abc" is refused with the not_enough_word toast filled with "6", and
        // the screen stays, so the next line can type again.
        assertEquals(app.current().getString(R.string.not_enough_word, "6"), AppDriver.toastTexts().get(0));
        app.type("id:activity_register2_et", "zoe@2026").tap("id:activity_register2_finish").settle(2000);

        assertEquals(SetBriefInfoActivity.class, app.current().getClass());
        app.tap("id:activity_set_brief_info_complete_btn");
        assertEquals(app.current().getString(R.string.please_upload_headImg), AppDriver.toastTexts().get(0));
        app.tap("id:activity_set_brief_info_add_portrait_tv").tap("text:" + app.current().getString(R.string.photograph));
        // -1 is Activity.RESULT_OK, so both the camera capture and the crop that follows return a
        // photo from takePhoto.
        app.answer(MediaStore.ACTION_IMAGE_CAPTURE, -1, AppDriver::takePhoto).answer("com.android.camera.action.CROP", -1, AppDriver::takePhoto);
        app.type("id:activity_set_brief_info_nick_et", "Cleo").tap("id:activity_set_brief_info_complete_btn").settle(1000);

        assertEquals(HotRecommendActivity.class, app.current().getClass());
        app.tap("text:" + app.current().getString(R.string.done)).settle(2000);
        assertEquals(MainActivity.class, app.current().getClass());
        synchronized (server.store()) {
            JSONObject user = server.store().table("users").first("mobile", "+886-933444555");
            assertEquals("Cleo", user.getString("nick"));
            // The expected hash is over the percent-encoded password: "@" becomes "%40", so SHA-1
            // runs over "zoe%402026".
            assertEquals(Store.sha1("zoe%402026"), user.getString("passwd"));
            assertTrue(user.getString("headImg").startsWith("http://"));
        }

        // logged out, the password logs in again
        app.open(new Intent(app.current(), SettingVideoActivity.class)).tap("id:setting_exit_logout").tap("text:Yes").settle(1000);
        // The login picks 台灣 from the country list, then types the same number and the raw
        // password with "@".
        app.tap("id:activity_login_phone_tv").tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        app.type("id:activity_account_login_phone_number", "933444555").type("id:activity_account_login_password", "zoe@2026");
        app.tap("id:activity_account_login_btn_login").settle(1500);
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
