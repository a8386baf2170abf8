package com.quavovo.kushow;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.PrivateChatActivity;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A chat with another person, through the IM stand-in, kept in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    @Test
    public void messagesGoBothWaysAndShowAgainAfterARestartAndAnEmptyOneIsNotSent() throws Exception {
        Store s = StandInServer.start().store();
        s.prepareUser(s.table("users").insert(JSONObject.parseObject(
                "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        OtherAccount ben = new OtherAccount("Ben");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        Activity main = app.current();
        app.tap("text:" + main.getString(R.string.main_tab_message));

        ben.say(10001, "Hello Amy");
        // Blocks until the other account's message, prefixed with its name, appears on the message
        // tab.
        app.waitFor("Ben: Hello Amy");
        // Amy follows no one, so Ben's first message is a greeting
        assertTrue(AppDriver.texts().contains("Ben: Hello Amy"));
        // The say_hi entry opens the greeting list, and tapping the name opens the chat itself.
        app.tap("text:" + main.getString(R.string.say_hi)).tap("text:Ben");
        assertEquals(PrivateChatActivity.class, app.current().getClass());
        assertTrue(chatInFront().contains("Hello Amy"));

        app.type("id:chat_bottombar_edit_text", "Hi Ben").tap("id:chat_bottombar_action");
        // Polls at most 100 times, settling 100 ms each, until the server holds a message to the
        // other account; without it the checks below could run before the send lands.
        for (int t = 0; t < 100 && s.table("messages").first("to", ben.uid()) == null; t++) app.settle(100);
        JSONObject sent = s.table("messages").first("to", ben.uid());
        assertEquals("Hi Ben", sent.getString("body"));
        // 35 is the type OtherAccount.say uses for chat messages, so both directions share it.
        assertEquals(35, sent.getIntValue("type"));
        app.type("id:chat_bottombar_edit_text", "").tap("id:chat_bottombar_action");
        app.type("id:chat_bottombar_edit_text", "   ");
        // Text made only of spaces leaves the send button disabled.
        assertFalse(app.current().findViewById(R.id.chat_bottombar_action).isEnabled());
        ArrayList<IMMessage> kept = new ArrayList<>();
        IMMessageDao.getInstance(main).loadHistory(0, ben.uid(), 20, 0, kept);
        // Exactly two messages are kept, the received one and "Hi Ben", which shows the tap with
        // empty text stored nothing.
        assertEquals(2, kept.size());

        ben.say(10001, "How are you");
        app.waitFor("How are you");
        assertTrue(chatInFront().contains("How are you"));

        // A fresh launch on the same store and database stands for a restart, so the chat below
        // must come from what was kept.
        AppDriver again = new AppDriver().launch().settle(3000);
        again.tap("text:" + main.getString(R.string.main_tab_message)).tap("text:" + main.getString(R.string.say_hi)).tap("text:Ben");
        assertEquals(PrivateChatActivity.class, again.current().getClass());
        List<String> chat = chatInFront();
        // The index must be above 0 because index 0 is the chat's title; "Hi Ben" must fall
        // between the two received messages.
        assertTrue(chat.toString(), chat.indexOf("Hello Amy") > 0 && chat.indexOf("Hello Amy") < chat.indexOf("Hi Ben")
                && chat.indexOf("Hi Ben") < chat.indexOf("How are you"));
    }

    /** The texts of the chat in front: from its title (Ben) on. */
    private static List<String> chatInFront() {
        List<String> shown = AppDriver.texts();
        // lastIndexOf picks the latest "Ben" on screen, taken as the title of the chat in front;
        // if "Ben" is absent it gives -1 and subList throws.
        return shown.subList(shown.lastIndexOf("Ben"), shown.size());
    }
}
