/*
 * Signs a user in, sends the app home, then has another account send a message and waits for the
 * message notification. Its text must read "nick: body", and opening its saved content intent must
 * land on SessionActivity and remove the notification.
 */
package com.quavovo.kushow;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.ui.activity.session.SessionActivity;
import com.quavovo.kushow.util.MessageNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Notifications: a message that comes while the app is in the background is notified; opening it shows the sessions. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifyTest {
    @Test
    public void aMessageInTheBackgroundIsNotifiedAndTheNotificationOpensTheSessions() throws Exception {
        Store s = StandInServer.start().store();
        s.prepareUser(s.table("users").insert(JSONObject.parseObject(
                "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        OtherAccount ben = new OtherAccount("Ben");
        AppDriver.signedIn("+886-912345678", "secret1");
        // home() puts the app in the background before the message arrives, which is the case
        // under test.
        AppDriver app = new AppDriver().launch().settle(3000).home();

        ben.say(10001, "Are you there");
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls in 100 ms steps of app time, up to 100 steps, since the message arrives only after
        // settle time passes rather than at once.
        for (int t = 0; t < 100 && notices.getNotification(MessageNotifier.messageNotifyId) == null; t++) {
            app.settle(100);
        }
        Notification n = notices.getNotification(MessageNotifier.messageNotifyId);
        assertNotNull(n);
        assertEquals("Ben: Are you there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is the one the PendingIntent wraps, so opening it does what tapping the
        // notification would.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        app.open(open);
        assertEquals(SessionActivity.class, app.current().getClass());
        assertNull(notices.getNotification(MessageNotifier.messageNotifyId));
    }
}
