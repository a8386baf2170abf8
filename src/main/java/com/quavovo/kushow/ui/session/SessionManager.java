/*
 * Singleton that runs loads, deletes and updates of mailbox sessions and messages through a
 * Handler on the main looper. The public request and delete methods only post messages.
 * handleMessage then does the ChatSessionDb or MessageStore work and calls each registered
 * SessionListener, in registration order, with the result. Incoming messages enter through
 * addSessionMessage, which saves a session, refreshes the session list, and may raise a
 * notification. markRead hands its work to a background SessionReadTask, which posts message 11
 * back so listeners get onMarkedRead on the main thread.
 */
package com.quavovo.kushow.ui.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.db.MessageStore;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.MessageNotifier;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.SmileUtils;

import java.util.ArrayList;

/**
 * 信箱消息(即粉丝动态)的请求，接收与缓存
 */
public class SessionManager implements Handler.Callback {
	/**
	 * Null while no listener is registered. addListener creates it and removeListener drops it
	 * when it empties, so every dispatch checks for null.
	 */
	private ArrayList<SessionListener> listeners;
	private static SessionManager instance;
	/**
	 * Bound to the main looper, so handleMessage and every listener call run on the UI thread. It
	 * is package-private so SessionReadTask can post to it.
	 */
	Handler handler;
	Context context;
	
	private static final int REQUEST_SESSION_LIST = 101;
	private static final int REQUEST_COMMENT_PAGE = 102;
	private static final int REQUEST_GIFT_PAGE = 103;
	private static final int REQUEST_NOTICE_PAGE = 104;
	private static final int REQUEST_SESSION_SUMMARY = 105;
	private static final int REQUEST_FANS_PAGE = 106;

	private static final int DELETE_SESSION = 201;
	private static final int DELETE_COMMENT = 202;
	private static final int DELETE_GIFT = 203;
	private static final int DELETE_NOTICE = 204;
	private static final int UPDATE_SESSION = 205;
	private static final int DELETE_FANS = 206;
	
	private static final int ANSWER_SESSION = 8;

	private SessionManager(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * Double-checked lazy creation. Only the first caller's context is kept; the argument passed
	 * on later calls is ignored.
	 */
	public static SessionManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SessionManager.class) {
				if (instance == null) {
					instance = new SessionManager(context);
				}
			}
		}
		return instance;
	}

	public interface SessionListener {
		void onSessionsLoaded(ArrayList<SessionItem> items);
		void onCommentsLoaded(ArrayList<MessageItem> messages);
		void onGiftsLoaded(ArrayList<MessageItem> messages);
		void onNoticesLoaded(ArrayList<MessageItem> messages);
		void onFansLoaded(ArrayList<MessageItem> messages);
		void onSessionSummaryLoaded(ArrayList<SessionItem> sessions);

		void onSessionDeleted(SessionItem item);
		void onCommentDeleted(MessageItem item);
		void onGiftDeleted(MessageItem item);
		void onNoticeDeleted(MessageItem item);
		void onFansDeleted(MessageItem item);
		void onSessionUpdated(SessionItem item);
		void onMarkedRead();
	}

	/**
	 * A listener added twice is stored once, so it still gets one call per event.
	 */
	public void addListener(SessionListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * The list is released when the last listener leaves, which is what the null checks in
	 * handleMessage rely on.
	 */
	public void removeListener(SessionListener listener) {
		listeners.remove(listener);
		if (listeners.size() == 0) {
			listeners.clear();
			listeners = null;
		}
	}

	public void requestSessionList() {
		handler.sendEmptyMessage(REQUEST_SESSION_LIST);
	}

	/**
	 * The ids are processed off the main thread, and completion comes back as onMarkedRead through
	 * message 11.
	 */
	public void markRead(ArrayList<Integer> ids) {
		ExecutorManager.getInstance().executeLong(new SessionReadTask(this, ids));
	}

	public void requestCommentPage(int beforeId) {
		// The id of the last message shown (0 for the first page) travels in arg1; handleMessage
		// loads the 20 messages before it.
		Message.obtain(handler, REQUEST_COMMENT_PAGE, beforeId, 0).sendToTarget();
	}

	public void requestGiftPage(int beforeId) {
		Message.obtain(handler, REQUEST_GIFT_PAGE, beforeId, 0).sendToTarget();
	}

	public void requestNoticePage(int beforeId) {
		Message.obtain(handler, REQUEST_NOTICE_PAGE, beforeId, 0).sendToTarget();
	}

	public void requestSessionSummary() {
		handler.sendEmptyMessage(REQUEST_SESSION_SUMMARY);
	}

	public void requestFansPage(int beforeId) {
		Message.obtain(handler, REQUEST_FANS_PAGE, beforeId, 0).sendToTarget();
	}

	/**
	 * mType 0 deletes the session; any other value goes to UPDATE_SESSION, which also removes the
	 * row and then clears unread.
	 */
	public void postSessionUpdate(int mType, SessionItem item) {
		if (mType == 0) {
			Message.obtain(handler, DELETE_SESSION, item).sendToTarget();
		} else {
			Message.obtain(handler, UPDATE_SESSION, item).sendToTarget();
		}
	}

	/**
	 * Like the other delete methods, this only queues the item. The store delete and the listener
	 * callbacks happen later on the handler.
	 */
	public void deleteComment(MessageItem item) {
		Message.obtain(handler, DELETE_COMMENT, item).sendToTarget();
	}

	public void deleteGift(MessageItem item) {
		Message.obtain(handler, DELETE_GIFT, item).sendToTarget();
	}

	public void deleteNotice(MessageItem item) {
		Message.obtain(handler, DELETE_NOTICE, item).sendToTarget();
	}

	public void deleteFans(MessageItem item) {
		Message.obtain(handler, DELETE_FANS, item).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case REQUEST_SESSION_LIST: {
			// Loaded on the main thread, and the same list object is handed to every listener.
			final ArrayList<SessionItem> result = ChatSessionDb.getInstance(context).loadSessions();
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onSessionsLoaded(result);
				}
			}
			break;
		}

		case REQUEST_COMMENT_PAGE: {
			final ArrayList<MessageItem> m = new ArrayList<>();
			// Store types: comments 102, gifts 101, notices 103, fans 98. Each dispatch copies the
			// result into a fresh list that all listeners share.
			m.addAll(MessageStore.getInstance(context).loadMessages(102, msg.arg1, 20));

			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onCommentsLoaded(m);
				}
			}
			break;
		}
		case REQUEST_GIFT_PAGE: {
			final ArrayList<MessageItem> m = new ArrayList<>();
			// Paging works as for comments: arg1 is the id before which up to 20 gift messages are
			// loaded.
			m.addAll(MessageStore.getInstance(context).loadMessages(101, msg.arg1, 20));

			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onGiftsLoaded(m);
				}
			}
			break;
		}
		case REQUEST_NOTICE_PAGE: {
			final ArrayList<MessageItem> m = new ArrayList<>();
			m.addAll(MessageStore.getInstance(context).loadMessages(103, msg.arg1, 20));

			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onNoticesLoaded(m);
				}
			}
			break;
		}
		case REQUEST_FANS_PAGE: {
			final ArrayList<MessageItem> m = new ArrayList<>();
			m.addAll(MessageStore.getInstance(context).loadMessages(98, msg.arg1, 20));
			
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onFansLoaded(m);
				}
			}
			break;
		}
		case REQUEST_SESSION_SUMMARY: {
			final ArrayList<SessionItem> m = new ArrayList<>();
			m.addAll(ChatSessionDb.getInstance(context).loadSummaries());

			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onSessionSummaryLoaded(m);
				}
			}
			break;
		}

		case DELETE_SESSION: {
			SessionItem item = (SessionItem) msg.obj;
			ChatSessionDb csd = ChatSessionDb.getInstance(context);
			csd.removeSession(item.mId);
			// Deleting a type-99 session also removes each session returned by loadSummaries, so
			// the summary entries go with it.
			if (item.mType == 99) {
				for (SessionItem si : csd.loadSummaries()) {
					csd.removeSession(si.mId);
				}
			}
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onSessionDeleted(item);
				}
			}
			break;
		}
		case DELETE_COMMENT: {
			MessageItem item = (MessageItem) msg.obj;
			MessageStore.getInstance(context).delete(item);
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onCommentDeleted(item);
				}
			}
			break;
		}
		case DELETE_GIFT: {
			MessageItem item = (MessageItem) msg.obj;
			MessageStore.getInstance(context).delete(item);
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onGiftDeleted(item);
				}
			}
			break;
		}
		case DELETE_NOTICE: {
			MessageItem item = (MessageItem) msg.obj;
			MessageStore.getInstance(context).delete(item);
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onNoticeDeleted(item);
				}
			}
			break;
		}
		case DELETE_FANS: {
			MessageItem item = (MessageItem) msg.obj;
			MessageStore.getInstance(context).delete(item);
			// Only fans refresh the session row from the deleted message; comments, gifts and
			// notices are only deleted.
			ChatSessionDb.getInstance(context).updateFromMessage(item);
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onFansDeleted(item);
				}
			}
			break;
		}
		case UPDATE_SESSION: {
			SessionItem item = (SessionItem) msg.obj;
			// An update removes the session row instead of rewriting it, then calls clearUnread
			// with 0.
			ChatSessionDb.getInstance(context).removeSession(item.mId);
			ChatSessionDb.getInstance(context).clearUnread(0);
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onSessionUpdated(item);
				}
			}
			break;
		}

		// Posted by SessionReadTask once UserInfoCache has been given the marked ids.
		case 11: {
			if (listeners != null) {
				for (SessionListener l : listeners) {
					l.onMarkedRead();
				}
			}
			break;
		}
		case ANSWER_SESSION: {
			SessionItem item = (SessionItem) msg.obj;
			// Feeds the saved session back in as a type-99 entry with the speaker name prefixed,
			// for example name "x" and body "hi" become "x: hi". It passes speakerId 0 and online
			// true.
			addSessionMessage(99, item.mName, item.mUid, item.mTime, item.mName + ": " + item.mBody, item.mName + ": " + item.mBody, 0, true);
			break;
		}
		}
		// Returning false lets the Handler's own handleMessage run as well, which for a plain
		// Handler does nothing.
		return false;
	}

	/**
	 * 收到IMMessage类型的消息 add session
	 */
	public void addSessionMessage(int type, String name, int uid, long time, String body, String notifyBody, int speakerId, boolean isOnline) {
		// insert into database
		SessionItem item = new SessionItem();
		item.mType = type;
		item.mName = name;
		item.mUid = uid;
		item.mTime = time;
		item.mBody = body;
		item.mSpeakUid = speakerId;
		// Only a successful save posts ANSWER_SESSION; the list refresh and the notification step
		// below run either way.
		if (ChatSessionDb.getInstance(context).saveSession(item)) {
			handler.sendMessage(Message.obtain(handler, ANSWER_SESSION, item));
		}

		requestSessionList();
		switch (type) {
		// Type 98 also records the sender as a fan, and type 99 also reloads the summary list.
		case 98:
			RelationManager.getInstance().addFan(uid);
			break;
		case 99:
			requestSessionSummary();
			break;
		default:
			break;
		}
		// A message whose speaker is the current user produces no notification.
		if (speakerId != HSingApplication.getInstance().getUid()) {
			IMMessage msg = new IMMessage();
			msg.body = body;
			// Only the notification text goes through SmileUtils; the stored and notified body
			// stays as given.
			msg.notifyBody = SmileUtils.replaceSmiles(HSingApplication.getInstance(), notifyBody, 18, true).toString();
			msg.groupId = 0;
			msg.oppositeId = uid;
			msg.type = type;
			msg.speakerName = name;
			msg.isOnLine = isOnline;
			sendNotification(msg);
		}
	}

	/**
	 * Gate that allows only one delayed notification to be pending at a time. sendNotification
	 * closes it and DelayedNotifyTask reopens it.
	 */
	boolean delayNotifyAllowed = true;

	private void sendNotification(IMMessage msg) {
		// Nothing is shown unless background reminders are enabled and the app is not in the
		// foreground.
		if (AppPreferences.getInstance().isRemindOnBackground() && !HSingApplication.getInstance().isForeground()) {
			// An online message is shown at once with its own content. For offline ones, the first
			// schedules DelayedNotifyTask for 3000 ms and later ones in that window schedule
			// nothing. The task then shows the session chosen by getSessionForNotify rather than
			// these messages.
			if (msg.isOnLine) {
				MessageNotifier.showMessage(msg, 2);
				MessageNotifier.alertIfNeeded(false);
			} else {
				Handler h = new Handler(Looper.getMainLooper());
				if (delayNotifyAllowed) {
					delayNotifyAllowed = false;
					h.postDelayed(new DelayedNotifyTask(this), 3000);
				}
			}
		}
	}

}
