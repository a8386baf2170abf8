package com.quavovo.kushow.ui.activity.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding friends: the people one may know (followed from the list), a user searched by id, the phone's
 * contacts that are users (and those to invite), Facebook friends once the account is linked, and a WeChat invite.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodFriendActivityTest {
    /** The phone's address book: Ben's number and a contact who is not a user. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Ben Lee", "0922 333 444"});
            c.addRow(new Object[]{"Dan", "0911000111"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The Facebook user id that the sign-in stand-in gives a name. */
    private static String fbId(String name) {
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        return Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE);
    }

    @Test
    public void friendsAreFoundBySuggestionIdContactsAndFacebook() {
        Store s = StandInServer.start(80, "src/test/resources/feeds.json").store();
        synchronized (s) {
            s.table("users").get(10002).put("fb_id", fbId("Ben"));
            s.table("fbFriends").insert(com.alibaba.fastjson.JSONObject.parseObject(
                    "{\"fb_id\":\"" + fbId("Ben") + "\",\"fb_name\":\"Ben\",\"friendOf\":\"" + fbId("Amy") + "\"}"));
        }
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        // No screen opens it (a pushed route does): it is started as the route would.
        app.open(new Intent(RuntimeEnvironment.getApplication(), SearchGoodFriendActivity.class));
        app.expect("Facebook", "Phone contacts", "Invite WeChat friends", "Ben");

        app.tap("id:search_address").tap("text:Use my contacts").settle(1000);
        app.expect("1 friends to follow", "Ben", "1 friends to invite", "Dan");
        app.back().tap("id:search_facebook").tap("text:Link now").typeHint("Name", "Amy").tap("text:Log in");
        app.settle(2000).expect("1 friends to follow", "Ben");

        app.back().tap("id:item_interest_focus_tv");
        synchronized (s) {
            assertEquals(2, s.table("follows").count("uid", 10001));
        }
        app.tap("id:search_good_friend_search_rlayout").typeHint("Enter a user ID", "10002");
        app.tap("text:Search").expect("Ben", "Following each other");

        // The invite goes to the WeChat app, once it is installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        app.back();
        app.current().findViewById(R.id.search_wechat).performClick();
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", invite.getPackage());
    }
}
