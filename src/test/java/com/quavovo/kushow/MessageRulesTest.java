/*
 * Tests the message stores and ordering rules straight against the app's singletons and databases,
 * with no server. Before each test the current uid is set to ME, so rows whose speaker is ME count
 * as the user's own, and the background reminder preference is turned off. The store tests space
 * their rows one second apart from T, so newest-first and oldest-first order can be traced through
 * the numbered bodies.
 */
package com.quavovo.kushow;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.db.MessageStore;
import com.quavovo.kushow.fragment.MessageListFragment;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.ui.session.SessionHiActivity;
import com.quavovo.kushow.ui.session.SessionManager;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.SessionItemComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the message sessions and the chat: list order, unread counts, the stores' queries. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    /**
     * ME is the signed-in user's uid; BEN and CID are the other people.
     */
    private static final int ME = 10001, BEN = 10002, CID = 10003;
    private static final long T = 1700000000000L;

    @Before
    public void loggedIn() {
        HSingApplication.getInstance().setUid(ME);
        AppPreferences.getInstance().setRemindOnBackground(false);
    }

    @Test
    public void noticeSessionsComeFirstHighestTypeFirstAndTheOthersKeepTheirOrder() {
        // The input mixes types so the sort shows both rules: 103, 102 and 101 move to the front
        // in descending order, while 35, 98, 99 and 36 keep the order they were given in.
        int[] types = {35, 98, 101, 99, 103, 36, 102};
        ArrayList<SessionItem> items = new ArrayList<>();
        for (int type : types) {
            SessionItem item = new SessionItem();
            item.mType = type;
            items.add(item);
        }
        Collections.sort(items, new SessionItemComparator());
        int[] sorted = new int[types.length];
        for (int i = 0; i < sorted.length; i++) sorted[i] = items.get(i).mType;
        assertArrayEquals(new int[]{103, 102, 101, 35, 98, 99, 36}, sorted);
    }

    @Test
    public void theOtherPersonsMessagesAndNoticesCountAsUnreadAndTheUsersOwnDoNot() {
        SessionManager sessions = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        sessions.addSessionMessage(35, "Ben", BEN, T, "hi", "Ben: hi", BEN, true);
        sessions.addSessionMessage(35, "Ben", BEN, T + 1000, "there?", "Ben: there?", BEN, true);
        sessions.addSessionMessage(35, "Amy", BEN, T + 2000, "yes", "Amy: yes", ME, true);
        sessions.addSessionMessage(102, "Ben", BEN, T + 3000, "", "Ben commented", 0, true);
        sessions.addSessionMessage(102, "Cid", CID, T + 4000, "", "Cid commented", 0, false);
        // Runs any work that the calls above queued on the main looper before the database is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ChatSessionDb db = ChatSessionDb.getInstance(RuntimeEnvironment.getApplication());
        // Ben, whom the user does not follow, is a greeting: under the greetings row, which counts his messages too
        SessionItem ben = db.loadSummaries().get(0);
        assertEquals(BEN, ben.mUid);
        assertEquals("yes", ben.mBody);
        // Only two of Ben's three messages count: "hi" and "there?". "yes" does not count because
        // its speaker is ME, even though it is the latest body shown.
        assertEquals(2, ben.mUnReadCount);
        List<SessionItem> main = db.loadSessions();
        assertEquals(2, main.size());
        assertEquals(102, main.get(0).mType);
        // Both type-102 notices count, from Ben and from Cid, so that row's count is 2. The type
        // 99 row carries Ben's two unread messages.
        assertEquals(2, main.get(0).mUnReadCount);
        assertEquals(99, main.get(1).mType);
        assertEquals(2, main.get(1).mUnReadCount);
    }

    @Test
    public void theGreetingsScreenKeepsOneGreetingsListWhenItIsRecreated() {
        ActivityController<SessionHiActivity> hi = Robolectric.buildActivity(SessionHiActivity.class).setup();
        // Recreating restores fragments from saved state, so a screen that also adds its own list
        // would end up with two; exactly one, with listType 1, must remain.
        hi.recreate();
        ArrayList<Integer> listTypes = new ArrayList<>();
        for (Fragment f : hi.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment) listTypes.add((Integer) ReflectionHelpers.getField(f, "listType"));
        }
        assertEquals("[1]", listTypes.toString());
    }

    @Test
    public void theNoticeStorePagesOneTypeNewestFirst() {
        MessageStore store = MessageStore.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) store.insert(notice(102, T + i * 1000, "comment " + i));
        for (int i = 0; i < 3; i++) store.insert(notice(98, T + i * 1000 + 500, null));

        // Newest first, so the first page holds comments 24 down to 5.
        ArrayList<MessageItem> first = store.loadMessages(102, 0, 20);
        assertEquals(20, first.size());
        assertEquals("comment 24", first.get(0).mComment);
        // Passing the id of the last item (comment 5) returns the five older ones, 4 down to 0,
        // and the three type-98 rows never mix in.
        ArrayList<MessageItem> next = store.loadMessages(102, first.get(19).mId, 20);
        assertEquals(5, next.size());
        assertEquals("comment 4", next.get(0).mComment);
        assertEquals(3, store.loadMessages(98, 0, 20).size());
        assertEquals("comment 24", store.loadLatestMessage(102).mComment);
        // A type with no rows gives null rather than an empty item.
        assertNull(store.loadLatestMessage(101));
    }

    @Test
    public void theChatHistoryPagesOnePersonsMessagesOldestFirst() {
        IMMessageDao dao = IMMessageDao.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) dao.insert(message(BEN, T + i * 1000, "to Ben " + i));
        dao.insert(message(CID, T + 30000, "to Cid"));

        ArrayList<IMMessage> page = new ArrayList<>();
        // With a cursor of 0 the newest 20 of Ben's 25 messages come back oldest first, bodies 5
        // to 24. Cid's later message is left out because only BEN's messages are asked for. The
        // returned value is the cursor for the older page.
        long older = dao.loadHistory(0, BEN, 20, 0, page);
        assertEquals(20, page.size());
        assertEquals("to Ben 5", page.get(0).body);
        assertEquals("to Ben 24", page.get(19).body);
        ArrayList<IMMessage> before = new ArrayList<>();
        dao.loadHistory(0, BEN, 20, older, before);
        assertEquals(5, before.size());
        // The older page is also oldest first, bodies 0 to 4, so its fifth item is body 4.
        assertEquals("to Ben 4", before.get(4).body);
        assertEquals("to Ben 24", dao.getLatestMessage(BEN).body);
    }

    private static MessageItem notice(int type, long time, String comment) {
        MessageItem item = new MessageItem();
        item.mType = type;
        item.mUid = BEN;
        item.mName = "Ben";
        item.mTime = time;
        item.mComment = comment;
        return item;
    }

    private static IMMessage message(int opposite, long time, String body) {
        IMMessage m = new IMMessage();
        m.oppositeId = opposite;
        m.speakerId = ME;
        m.type = 35;
        m.status = 3;
        m.timestamp = time;
        m.body = body;
        return m;
    }
}
