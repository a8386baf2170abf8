/*
 * Signs up through the AccountKit path with a number that already has an account, and checks that
 * the app sends it to the password login, where the right password reaches the main screen.
 */
package com.quavovo.kushow.activity;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** Login by AccountKit: a number that has an account, checked on the AccountKit stand-in, is led to log in with its password. */
@RunWith(RobolectricTestRunner.class)
public class AccountKitLoginTest {
    @Test
    public void aRegisteredNumberFromAccountKitLogsInWithItsPassword() {
        StandInServer server = StandInServer.start();
        synchronized (server.store()) {
            server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        // The 2.5 s settle and three swipes take a first start past the splash and guide to the
        // login screen.
        AppDriver app = new AppDriver().launch().settle(2500).swipe().swipe().swipe();
        app.tap("id:activity_login_register_tv");
        // Fields are found by their hints; the code and number together make the stored user's
        // +886-912345678.
        app.typeHint("Country calling code", "886").typeHint("Phone number", "912345678").tap("text:Log in");
        app.type("id:activity_register2_et", "secret1").tap("id:activity_register2_finish").settle(1000);
        // The button is found by the login2 string's text, so the test follows whatever that
        // string says.
        app.tap("text:" + app.current().getString(R.string.login2));

        assertEquals(AccountLoginActivity.class, app.current().getClass());
        app.type("id:activity_account_login_password", "secret1").tap("id:activity_account_login_btn_login").settle(1500);
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
