package com.quavovo.kushow.ui.activity.video;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Edit the profile (nick, gender, birthday, zone, sign, photo); each change shows on the screen and is stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * Reads the current text of a TextView in the front activity; an id that is not a TextView
     * fails with a ClassCastException.
     */
    private static String shown(AppDriver app, int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void eachProfileChangeShowsAndIsStored() {
        StandInServer server = StandInServer.start();
        JSONObject user;
        synchronized (server.store()) {
            // The object kept here is the one the final assertions read, so the server's updates
            // must land in it.
            user = server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\",\"sex\":1}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(2500);
        app.tap("text:" + app.current().getString(R.string.main_tab_me)).tap("id:fragment_me_person_msg_rlayout");
        app.tap("id:user_space_edit_profile_tv");
        assertEquals(UserInfoActivity.class, app.current().getClass());

        app.tap("id:activity_user_info_nick_layout").type("id:edit_activity_et", "");
        // With the nick emptied, the limit text shows not_enough_word with 1, and saving leaves
        // EditActivity in front.
        assertEquals(app.current().getString(R.string.not_enough_word, 1), shown(app, R.id.edit_activity_limit_tv));
        app.tap("text:" + app.current().getString(R.string.save));
        assertEquals(EditActivity.class, app.current().getClass());
        app.type("id:edit_activity_et", "Amy Lee").tap("text:" + app.current().getString(R.string.save)).settle(1000);
        assertEquals("Amy Lee", shown(app, R.id.activity_user_info_nick_tv));

        // Choosing boy turns the seeded sex value 1 into 0 on the server.
        app.tap("id:activity_user_info_sex_layout").tap("text:" + app.current().getString(R.string.boy)).settle(1000);
        assertEquals(app.current().getString(R.string.boy), shown(app, R.id.activity_user_info_sex_tv));

        app.tap("id:activity_user_info_birthday_layout");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the profile shows "2001-5-6".
        picker.updateDate(2001, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(1000);
        assertEquals("2001-5-6", shown(app, R.id.activity_user_info_birthday_tv));

        // The zone list takes time to appear, hence the settle before tapping 高雄市.
        app.tap("id:activity_user_info_zone_layout").settle(1000).tap("text:高雄市").settle(1000);
        assertEquals("高雄市", shown(app, R.id.activity_user_info_zone_tv));

        app.tap("id:activity_user_info_sign_layout").type("id:edit_activity_et", "I sing").tap("text:" + app.current().getString(R.string.save)).settle(1000);
        assertEquals("I sing", shown(app, R.id.activity_user_info_sign_tv));

        app.tap("id:activity_user_info_portrait_layout").tap("text:" + app.current().getString(R.string.photograph));
        // Capture and crop both answer RESULT_OK (-1) with takePhoto, and the first toast must
        // then be modify_success.
        app.answer(MediaStore.ACTION_IMAGE_CAPTURE, -1, AppDriver::takePhoto).answer("com.android.camera.action.CROP", -1, AppDriver::takePhoto).settle(1000);
        assertEquals(app.current().getString(R.string.modify_success), AppDriver.toastTexts().get(0));

        synchronized (server.store()) {
            assertEquals("Amy Lee", user.getString("nick"));
            assertEquals(0, user.getIntValue("sex"));
            assertEquals("2001-5-6", user.getString("birthday"));
            assertEquals("高雄市", user.getString("zone"));
            assertEquals("I sing", user.getString("sign"));
            // Only the scheme of the new head image URL is checked, not the rest of it.
            assertTrue(user.getString("headImg").startsWith("http://"));
        }
    }
}
