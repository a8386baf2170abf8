package com.quavovo.kushow;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.model.SessionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The notices another person's acts send show in the message sessions; a comment is answered. */
@RunWith(RobolectricTestRunner.class)
public class MessageSessionsTest {
    @Test
    public void aFollowLikeGiftAndCommentShowInTheirListsAndTheCommentIsAnswered() throws Exception {
        // The signed-in account is inserted and prepared in the store before anything launches, so
        // signedIn below can use the same mobile and password.
        Store s = StandInServer.start().store();
        s.prepareUser(s.table("users").insert(JSONObject.parseObject(
                "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        // The second user lives on the same server; its uid, read back by ben.uid(), is what the
        // reply and the notice lookups below match on.
        OtherAccount ben = new OtherAccount("Ben");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        Activity main = app.current();
        app.tap("text:" + main.getString(R.string.main_tab_message));
        // Amy's work, put in once the feed is hidden (a feed that shows a work animates without end under Robolectric)
        s.table("videos").insert(JSONObject.parseObject("{\"uid\":10001,\"title\":\"first song\"}"));

        // Each notice is addressed to uid 10001, the signed-in user, as the uid in
        // PlayWithStarTest's expected vote URL also shows; only the type and the info JSON differ
        // from one notice kind to the next.
        ben.talkto(10001, 98, "Ben followed you", "{\"name\":\"Ben\",\"body\":\" followed you\",\"subtype\":\"focus\"}");
        ben.talkto(10001, 103, "Ben liked your work", "{\"name\":\"Ben\",\"body\":\" liked your work\",\"desc\":\"first song\","
                + "\"video_id\":1,\"cover_img\":\"\",\"subtype\":\"praise\"}");
        ben.talkto(10001, 101, "Ben sent you 1 Rose", "{\"name\":\"Ben\",\"body\":\" sent you 1 Rose\",\"gift\":\"1 Rose\","
                + "\"desc\":\"first song\",\"video_id\":1,\"cover_img\":\"\"}");
        // A comment notice carries an empty body; its text travels in info's comment field, with
        // answer_uid and answer_id 0.
        ben.talkto(10001, 102, "Ben commented on your work", "{\"name\":\"Ben\",\"body\":\"\",\"desc\":\"first song\",\"video_id\":1,\"cover_img\":\"\","
                + "\"comment\":\"Nice song\",\"answer_uid\":0,\"answer_id\":0}");
        // Waiting for the gift label only proves that one session has arrived; the order check
        // below is what proves all four are present.
        app.waitFor(main.getString(R.string.gift));
        List<String> shown = AppDriver.texts();
        String likes = main.getString(R.string.like), comments = main.getString(R.string.comment);
        String gifts = main.getString(R.string.gift), fans = main.getString(R.string.new_fans);
        // indexOf gives -1 for a missing label, so this chain with likes >= 0 forces all four to
        // exist: likes >= 0 and likes < comments makes comments at least 1, and so on down to
        // fans.
        assertTrue(shown.toString(), shown.indexOf(likes) < shown.indexOf(comments) && shown.indexOf(comments) < shown.indexOf(gifts)
                && shown.indexOf(gifts) < shown.indexOf(fans) && shown.indexOf(likes) >= 0);
        // One unread comment before the list is opened; unread gives -1 when no session of that
        // type exists, which would also fail here.
        assertEquals(1, unread(main, 102));

        app.tap("text:" + comments);
        assertTrue(AppDriver.texts().contains("Nice song"));
        app.tap("id:msg_list_item_answer").type("id:chat_bottombar_edit_text", "Thank you");
        app.tap("id:chat_bottombar_action");
        // Polls at most 100 times, settling 100 ms each (about 10 s), until the server holds a
        // message to the commenter; without it the reads below could run before the app's request
        // lands.
        for (int t = 0; t < 100 && s.table("messages").first("to", ben.uid()) == null; t++) app.settle(100);
        // The reply is found by its text, and its toUid must be the commenter's uid.
        JSONObject reply = s.table("comments").first("content", "Thank you");
        assertEquals(ben.uid(), reply.getIntValue("toUid"));
        JSONObject notice = s.table("messages").first("to", ben.uid());
        assertEquals(102, notice.getIntValue("type"));
        // The notice's info JSON quotes the comment being answered under answer.
        assertEquals("Nice song", JSONObject.parseObject(notice.getString("info")).getString("answer"));
        app.back();
        // Back must return to the very same main activity instance, not a new one, before its
        // session data is read again.
        assertSame(main, app.current());
        // Opening the comment list and answering clears that session's unread count.
        assertEquals(0, unread(main, 102));

        // Each pair is a session label and a text its list must show; the gift text is the
        // send_you string joined directly to the gift name.
        String[][] lists = {{fans, main.getString(R.string.focus_you)}, {gifts, main.getString(R.string.send_you) + "1 Rose"},
                {likes, main.getString(R.string.praise_your_work)}};
        for (String[] list : lists) {
            app.tap("text:" + list[0]);
            assertTrue(list[0] + ": " + AppDriver.texts(), AppDriver.texts().contains(list[1]));
            app.back();
        }
    }

    /**
     * Returns the unread count of the first session whose mType matches, or -1 when the session
     * list has none of that type.
     */
    private static int unread(Activity a, int type) {
        for (SessionItem item : ChatSessionDb.getInstance(a).getSessionList()) {
            if (item.mType == type) return item.mUnReadCount;
        }
        return -1;
    }
}
