package com.quavovo.kushow.activity;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A new user logs in with Facebook from the entry screen (sign-in stand-in), binds a phone on the account
 * binding screen (AccountKit), then another by SMS code (BindPhoneActivity, which no screen of the app opens here).
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    /**
     * Clones the first users row under the store's lock, so the assertions read a copy the server
     * thread is not writing to. The Facebook login creates that row on a freshly started server.
     */
    private static JSONObject user(StandInServer server) {
        synchronized (server.store()) {
            return (JSONObject) server.store().table("users").all().get(0).clone();
        }
    }

    @Test
    public void facebookUserBindsAPhoneByAccountKitThenByAnSmsCode() {
        StandInServer server = StandInServer.start();
        AppDriver app = new AppDriver().launch().settle(2500).swipe().swipe().swipe();
        app.tap("id:activity_login_fb_tv").typeHint("Name", "Dora").tap("text:Log in").settle(2000);
        assertEquals(MainActivity.class, app.current().getClass());
        // A non-null fb_id shows the login created a Facebook-linked user row rather than a phone
        // one.
        assertNotNull(user(server).getString("fb_id"));

        // The settings screen is opened directly by intent; its account binding row is the way in
        // to AccountBindingActivity.
        app.open(new Intent(app.current(), SettingVideoActivity.class)).tap("id:setting_account_binding_rlayout");
        assertEquals(AccountBindingActivity.class, app.current().getClass());
        app.tap("id:activity_account_binding_mobile_btn");
        app.typeHint("Country calling code", "886").typeHint("Phone number", "977888999").tap("text:Log in");
        // After the AccountKit form, BindPhoneActivity2 asks for the account's password before the
        // binding is saved.
        assertEquals(BindPhoneActivity2.class, app.current().getClass());
        app.type("id:activity_register2_et", "secret7").tap("id:activity_register2_finish").settle(1000);
        assertEquals(AccountBindingActivity.class, app.current().getClass());
        // The screen shows the bare number, while the server stores it with its calling code, as
        // "+886-977888999".
        assertEquals("977888999", ((TextView) app.current().findViewById(R.id.activity_account_binding_mobile_tv)).getText().toString());
        assertEquals("+886-977888999", user(server).getString("mobile"));
        // The server keeps the SHA-1 of the typed password, never the plain text.
        assertEquals(Store.sha1("secret7"), user(server).getString("passwd"));

        app.open(new Intent(app.current(), BindPhoneActivity.class));
        app.tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        app.type("id:activity_account_login_phone_number", "966555444").tap("id:activity_phone_send_atcode_btn").settle(1000);
        // The code "000000" is expected to be refused; the password typed here stays in its field
        // for the retry.
        app.type("id:activity_verify_code_et", "000000").type("id:activity_account_login_password", "secret8");
        app.tap("id:activity_bind_phone_btn_login").settle(1000);
        // The toast joins the app's own error string and the server's message with a line break.
        assertEquals(app.current().getString(R.string.verify_code_error) + "\nwrong verification code", AppDriver.toastTexts().get(0));
        // The refused attempt leaves the first bound number in place.
        assertEquals("+886-977888999", user(server).getString("mobile"));
        String code;
        synchronized (server.store()) {
            // Reads, under the store's lock, the code the server generated when the send button
            // was tapped for this number.
            code = server.store().smsCodes.get("+886-966555444").getString("code");
        }
        app.type("id:activity_verify_code_et", code).tap("id:activity_bind_phone_btn_login").settle(1000);
        assertEquals(app.current().getString(R.string.bind_success), AppDriver.toastTexts().get(0));
        assertEquals(AccountBindingActivity.class, app.current().getClass());
        // Only the right code replaces the mobile on the same user row.
        assertEquals("+886-966555444", user(server).getString("mobile"));
    }
}
