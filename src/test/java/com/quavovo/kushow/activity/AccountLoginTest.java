/*
 * Runs one user's login through its whole life: a refused and then a correct password login, an
 * automatic login on the next start, logout from the settings screen, and a second user's login
 * afterwards. It also reads the locally kept account, which holds the number with its country code
 * and the password's SHA-1 hash, and whose password logout empties.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.ui.activity.login.LoginActivity;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.ui.activity.video.SettingVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password (a wrong one refused), the next start logs in by itself, log out from the settings,
 * and the next user to log in is the one shown on 我. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    @Test
    public void phoneLoginIsStoredForTheNextStartUntilLogout() {
        StandInServer server = StandInServer.start();
        synchronized (server.store()) {
            server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            // The second user is given uid 10002 outright, the id the last check expects on 我.
            server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"uid\":10002,\"mobile\":\"+886-922333444\",\"password\":\"secret2\",\"nick\":\"Ben\"}")));
        }
        AppDriver app = new AppDriver().launch().settle(2500).swipe().swipe().swipe();
        // Choosing the country sets the +886 code that the stored number later carries.
        app.tap("id:activity_login_phone_tv").tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        app.type("id:activity_account_login_phone_number", "912345678");
        // With a number but no password typed, the login button stays disabled.
        assertFalse(((Button) app.current().findViewById(R.id.activity_account_login_btn_login)).isEnabled());
        app.type("id:activity_account_login_password", "wrong1").tap("id:activity_account_login_btn_login").settle(1000);
        // A wrong password shows the wrong-password toast and leaves the login screen in front.
        assertEquals(app.current().getString(R.string.login_wrong_password), AppDriver.toastTexts().get(0));
        assertEquals(AccountLoginActivity.class, app.current().getClass());

        app.type("id:activity_account_login_password", "secret1").tap("id:activity_account_login_btn_login").settle(1500);
        assertEquals(MainActivity.class, app.current().getClass());
        GTAccount stored = AccountDbHelper.getInstance(RuntimeEnvironment.getApplication()).queryLatest();
        assertEquals("+886-912345678", stored.number);
        // The stored password is compared with Store.sha1 of the typed one, so it is kept hashed
        // rather than as typed.
        assertEquals(Store.sha1("secret1"), stored.password);

        // A new launch with the stored account goes straight to the main screen.
        AppDriver next = new AppDriver().launch().settle(2500);
        assertEquals(MainActivity.class, next.current().getClass());
        next.tap("text:我").expect("Amy").open(new Intent(next.current(), SettingVideoActivity.class)).tap("id:setting_exit_logout");
        next.tap("text:" + next.current().getString(R.string.yes)).settle(1000);
        assertEquals(LoginActivity.class, next.current().getClass());
        // Logout keeps the latest account's row but empties its password, and the next launch then
        // stays on the login screen.
        assertTrue(AccountDbHelper.getInstance(RuntimeEnvironment.getApplication()).queryLatest().password.isEmpty());

        assertEquals(LoginActivity.class, new AppDriver().launch().settle(2500).current().getClass());

        // The earlier driver, still on the login screen, now logs in the second user.
        next.tap("id:activity_login_phone_tv").tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        next.type("id:activity_account_login_phone_number", "922333444");
        next.type("id:activity_account_login_password", "secret2").tap("id:activity_account_login_btn_login").settle(1500);
        next.tap("text:我").expect("Ben", "ID: 10002");
    }
}
