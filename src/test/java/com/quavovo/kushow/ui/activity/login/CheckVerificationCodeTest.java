/*
 * Signs up a new number by SMS through RegisterActivity, opened by intent. A 3-character password
 * is refused first; after the confirm dialog the app moves to CheckVerificationCodeActivity. There
 * a wrong code is refused and no user row appears, while the code the server stored registers the
 * number and leads to SetBriefInfoActivity. The server's users table and its SHA-1 password hash
 * are checked at each end.
 */
package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.RegisterActivity;
import com.quavovo.kushow.activity.SetBriefInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Sign-up by SMS: RegisterActivity (no screen of the app opens it) sends the code; a wrong code is refused, the right one registers. */
@RunWith(RobolectricTestRunner.class)
public class CheckVerificationCodeTest {
    @Test
    public void wrongSmsCodeIsRefusedAndTheRightOneRegistersTheNumber() {
        StandInServer server = StandInServer.start();
        AppDriver app = new AppDriver().launch().settle(2500);
        // RegisterActivity is started directly, on top of the entry screen launched above.
        app.open(new Intent(app.current(), RegisterActivity.class));
        app.tap("id:country_and_area_rlayout").settle(1000).tap("text:台灣");
        app.type("id:activity_account_login_phone_number", "955666777").type("id:activity_account_login_password", "abc")
                .tap("id:activity_bind_phone_btn_login"); // the button is enabled once both fields have text
        // "abc" is under the 6-character minimum, so the form stops at a toast before any code is
        // sent.
        assertEquals(app.current().getString(R.string.password_at_least_6), AppDriver.toastTexts().get(0));
        app.type("id:activity_account_login_password", "secret5").tap("id:activity_bind_phone_btn_login");
        // The OK of the confirmation dialog is what sends the code and moves on to the code
        // screen.
        app.tap("text:" + app.current().getString(R.string.ok)).settle(1000);

        assertEquals(CheckVerificationCodeActivity.class, app.current().getClass());
        app.type("id:activity_bind_phone_activation_code_et", "000000").tap("id:activity_bind_phone_btn_login").settle(1000);
        // This screen's refusal appends "(406)" to the app's error string instead of the server's
        // message.
        assertEquals(app.current().getString(R.string.verify_code_error) + "(406)", AppDriver.toastTexts().get(0));
        synchronized (server.store()) {
            // A refused code must not create the user.
            assertNull(server.store().table("users").first("mobile", "+886-955666777"));
        }

        String code;
        synchronized (server.store()) {
            // The code the server stored for the full number, read under the store's lock.
            code = server.store().smsCodes.get("+886-955666777").getString("code");
        }
        app.type("id:activity_bind_phone_activation_code_et", code).tap("id:activity_bind_phone_btn_login").settle(2000);
        assertEquals(SetBriefInfoActivity.class, app.current().getClass());
        synchronized (server.store()) {
            JSONObject user = server.store().table("users").first("mobile", "+886-955666777");
            // The password from the first form, "secret5", is the one stored, as its SHA-1.
            assertEquals(Store.sha1("secret5"), user.getString("passwd"));
        }
    }
}
