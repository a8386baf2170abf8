/*
 * Builds and posts system notifications for chat messages and server payloads, and throttles
 * vibration alerts. Message notifications use messageNotifyId, so each new one replaces the last,
 * and they open a session screen chosen by message type. Payload notifications use payloadNotifyId
 * and send a broadcast carrying the payload when tapped. The builder, extras and text fields are
 * static state that each build overwrites. pendingRequestCode advances for every notification so
 * that each PendingIntent gets a fresh request code.
 */
package com.quavovo.kushow.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.ui.activity.session.SessionActivity;
import com.quavovo.kushow.ui.session.SessionCommentActivity;
import com.quavovo.kushow.ui.session.SessionGiftActivity;
import com.quavovo.kushow.ui.session.SessionNoticeActivity;

public class MessageNotifier {
	
    private static NotificationCompat.Builder notificationBuilder = null;
    private static Bundle extras = null;

    public static int messageNotifyId = 1;
    public static int payloadNotifyId = 2;
    /**
     * Android treats PendingIntents with the same request code and equal intents as one, so a
     * reused code could return an earlier intent with its old extras. Starting at 100, a message
     * takes 100 (post-increment) and a following payload takes 102 (pre-increment).
     */
    private static int pendingRequestCode = 100;

    private static String notifyText = "";
    private static String notifyTitle = "";
    private static String appName = "";

    /**
     * Time of the latest non-private alert request, updated even when that request is suppressed.
     */
    private static long lastAlertTime;
    
    private static String lastBody = "";

    private static void postNotification(int id, Notification notification) {
        NotificationManager nm = (NotificationManager) HSingApplication
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    public static void showMessageNotification(Context context, IMMessage content, int type, int unreadCount) {
        postNotification(messageNotifyId, buildMessageNotification(context, content, type, unreadCount));
    }

    public static void alertIfNeeded(boolean isPrivate) {
    	// Private messages return before the timestamp is touched, so they never affect
    	// throttling.
    	if (isPrivate) {
			return;
		}
        long last = lastAlertTime;
        lastAlertTime = System.currentTimeMillis();
        // Each request within 1000 ms of the previous one is dropped and still moves the window.
        // Requests at 0, 800 and 1600 ms therefore vibrate only for the first.
        if (lastAlertTime - last <= 1000) {// too frequent alert
            return;
        }
        if (AppPreferences.getInstance().isRemindSound()) {
        }
        if (AppPreferences.getInstance().isRemindVibrate()) {
            MessageAlert.vibrateTwice();
        }
    }

    public static void showMessage(IMMessage imMessage, int unreadCount) {
        // The -1 type is passed through; the target screen is chosen from the message's own type.
        showMessageNotification(HSingApplication.getInstance(), imMessage, -1, unreadCount);
    }

    private static Notification buildMessageNotification(Context context, IMMessage content, int type, int unreadCount) {
        notificationBuilder = new NotificationCompat.Builder(context);
        notifyText = content.displayBody();
        appName = HSingApplication.getInstance().getString(R.string.app_name);
        notifyTitle = appName;

        lastBody = notifyText;

        Intent notificationIntent = new Intent();
        // Types 101, 102 and 103 open the gift, comment and notice session screens; every other
        // type opens SessionActivity.
        switch (content.type) {
        case 101:
        	notificationIntent.setClass(context, SessionGiftActivity.class);
        	break;
        case 102:
        	notificationIntent.setClass(context, SessionCommentActivity.class);
        	break;
        case 103:
        	notificationIntent.setClass(context, SessionNoticeActivity.class);
        	break;
		default:
			notificationIntent.setClass(context, SessionActivity.class);
			break;
	    }
        // The launch is not treated as a user action, so the activity being left does not get
        // onUserLeaveHint.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);


        extras = new Bundle();
        extras.putString("Nick", UserInfoCache.getInstance().getMyUserInfo().nick);
        notificationIntent.putExtras(extras);
        // With flags 0 an existing matching PendingIntent would be returned as-is, which is why
        // the request code changes every time.
        PendingIntent pi = PendingIntent.getActivity(HSingApplication.getInstance(), pendingRequestCode++,
                notificationIntent, 0);

        notificationBuilder.setTicker(notifyText);

        notificationBuilder.setSmallIcon(R.drawable.ic_logo_72);
        // The large icon is the app logo scaled to 72 x 72 pixels.
        Bitmap icon = Bitmap.createScaledBitmap(BitmapUtils.decodeResource(R.drawable.ic_logo_72), 72, 72, true);
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setContentTitle(notifyTitle);
        notificationBuilder.setContentText(notifyText);
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);
        

        // The default sound is added only while the sound reminder preference is on.
        if (AppPreferences.getInstance().isRemindSound()) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }

        return notificationBuilder.build();
    }

    public static void cancelNotification(final int notificationId) {
        final Context context = HSingApplication.getInstance();
        NotificationManager ntfMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passing messageNotifyId or payloadNotifyId clears that notification; an id with nothing
        // posted has no effect.
        ntfMan.cancel(notificationId);
    }

    public static void cancelAllNotifications() {
        final Context context = HSingApplication.getInstance();
        NotificationManager ntfMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, message and payload alike.
        ntfMan.cancelAll();
    }

    public static void showPayloadNotification(String title, String desc, String ticker, String payload, int taskId) {
        notificationBuilder = new NotificationCompat.Builder(HSingApplication.getInstance());

        Intent intent = new Intent("action_get_payload");
        intent.putExtra("extra_data", payload);
        intent.putExtra("extra_task_id", taskId);
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating the new one, so
        // the broadcast carries this call's payload and task id.
        PendingIntent pi = PendingIntent.getBroadcast(HSingApplication.getInstance(), ++pendingRequestCode,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setSmallIcon(R.drawable.ic_logo_72);
        Bitmap icon = BitmapUtils.decodeResource(R.drawable.ic_logo_72);
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setTicker(ticker);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(desc);
        notificationBuilder.setContentIntent(pi);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);

        if (AppPreferences.getInstance().isRemindSound()) {
        	
        }
        postNotification(payloadNotifyId, notificationBuilder.build());
    }

}
