/*
 * Resets a seeded user's password twice and checks each time that the server's stored hash changes
 * only on success. The first reset goes from the phone login's "forgot password" link through
 * AccountKit to FindPasswordActivity2, which refuses a short password before it accepts a longer
 * one and lands on MainActivity. The second opens FindPasswordActivity directly and needs the SMS
 * code the server stored: a wrong code leaves the hash as it was, and the right one applies the
 * new password.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/** Reset a forgotten password through AccountKit from the login screen, then by SMS code (FindPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    /**
     * Reads the seeded user's stored password hash under the store's lock.
     */
    private static String passwd(StandInServer server) {
        synchronized (server.store()) {
            return server.store().table("users").first("mobile", "+886-912345678").getString("passwd");
        }
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        StandInServer server = StandInServer.start();
        synchronized (server.store()) {
            // The seed gives a plain password, but the assertions below compare SHA-1 hashes in
            // the passwd field.
            server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        AppDriver app = new AppDriver().launch().settle(2500).swipe().swipe().swipe();
        // The forgot password link sits on the phone login screen, so that screen is opened first.
        app.tap("id:activity_login_phone_tv").tap("id:activity_account_login_forget_password_tv");
        app.typeHint("Country calling code", "886").typeHint("Phone number", "912345678").tap("text:Log in");
        assertEquals(FindPasswordActivity2.class, app.current().getClass());
        app.type("id:activity_register2_et", "new").tap("id:activity_register2_finish");
        // "new" has 3 characters and is refused with the string formatted with "6" as the minimum.
        assertEquals(app.current().getString(R.string.not_enough_word, "6"), AppDriver.toastTexts().get(0));
        // "newpass1" has 8 characters, so it passes the check and the reset logs straight in.
        app.type("id:activity_register2_et", "newpass1").tap("id:activity_register2_finish").settle(1500);
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals(Store.sha1("newpass1"), passwd(server));

        app.open(new Intent(app.current(), FindPasswordActivity.class));
        app.tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        app.type("id:activity_account_login_phone_number", "912345678").tap("id:activity_phone_send_atcode_btn").settle(1000);
        app.type("id:activity_verify_code_et", "000000").type("id:activity_account_login_password", "newpass2");
        app.tap("id:activity_bind_phone_btn_login").settle(1000);
        // Unlike the binding form, this screen toasts the server's message alone, with no prefix
        // of its own.
        assertEquals("wrong verification code", AppDriver.toastTexts().get(0));
        // The refused code leaves the first reset's hash untouched.
        assertEquals(Store.sha1("newpass1"), passwd(server));
        String code;
        synchronized (server.store()) {
            // The server keeps the last code it sent for each full number, keyed as
            // "+886-912345678".
            code = server.store().smsCodes.get("+886-912345678").getString("code");
        }
        app.type("id:activity_verify_code_et", code).tap("id:activity_bind_phone_btn_login").settle(1500);
        assertEquals(MainActivity.class, app.current().getClass());
        // The right code applies "newpass2", which was typed before the refusal and kept in its
        // field.
        assertEquals(Store.sha1("newpass2"), passwd(server));
    }
}
