package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.ui.session.SessionManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.RelationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared store over the "session" table of the logged-in database. Fans 98, greetings 99,
 * gifts 101, comments 102 and likes 103 have one row each; every other type is a chat, one row
 * per person. A chat that someone the user does not follow starts is a greeting (is_hi 1): it is
 * listed under the greetings row instead of the main list.
 */
public class ChatSessionDb {
    private static final String CHAT = "type NOT IN (98,99,101,102,103)";
    private SQLiteDatabase database;
    private Context context;
    private static ChatSessionDb instance;

    private ChatSessionDb(Context context) {
        this.context = context.getApplicationContext();
        database = RcDbHelperManager.getInstance(context).getLoginedDatabase();
    }

    public static ChatSessionDb getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatSessionDb.class) {
                if (instance == null) {
                    instance = new ChatSessionDb(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the shared instance, so the next getInstance takes the database again. The handle is
     * closed by RcDbHelperManager, which calls this.
     */
    public void release() {
        instance = null;
        database = null;
    }

    private boolean isOpen() {
        return database != null && database.isOpen();
    }

    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    private SessionItem readSession(Cursor cursor) {
        SessionItem item = new SessionItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mSpeakUid = cursor.getInt(cursor.getColumnIndex("sperk_uid"));
        item.mUnReadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
        item.mIsHi = cursor.getInt(cursor.getColumnIndex("is_hi"));
        return item;
    }

    /** Newest first; limit null for all rows. */
    private synchronized ArrayList<SessionItem> query(String selection, String[] selectionArgs, String limit) {
        ArrayList<SessionItem> items = new ArrayList<SessionItem>();
        if (!isOpen()) {
            return items;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("session", null, selection, selectionArgs, null, null,
                    "CAST(timestamp AS INTEGER) DESC", limit);
            while (cursor.moveToNext()) {
                items.add(readSession(cursor));
            }
        } catch (Exception e) {
            Logger.warnIfNotNull("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return items;
    }

    private SessionItem find(String selection, Object value) {
        ArrayList<SessionItem> found = query(selection, args(value), "1");
        return found.isEmpty() ? null : found.get(0);
    }

    private synchronized int update(ContentValues cv, int id) {
        return isOpen() ? database.update("session", cv, "_id=?", args(id)) : 0;
    }

    /**
     * Adds the item to its session: a new row, or the row of its type (its person for a chat) with
     * the new body and one more unread when someone else spoke. Returns true when the item is an
     * incoming greeting, which the greetings row then shows as well.
     */
    public synchronized boolean saveSession(SessionItem item) {
        if (!isOpen()) {
            return false;
        }
        boolean chat = item.mType != 98 && item.mType != 99 && (item.mType < 101 || item.mType > 103);
        boolean incoming = item.mSpeakUid != HSingApplication.getInstance().getUid();
        SessionItem old = chat ? find("uid=? AND " + CHAT, item.mUid) : find("type=?", item.mType);
        ContentValues cv = new ContentValues();
        cv.put("type", item.mType);
        // The name is the other person's: the user's own message leaves it.
        if (incoming) {
            cv.put("name", item.mName);
        }
        cv.put("uid", item.mUid);
        cv.put("timestamp", item.mTime);
        cv.put("body", item.mBody);
        cv.put("sperk_uid", item.mSpeakUid);
        item.mUnReadCount = (old == null ? 0 : old.mUnReadCount) + (incoming ? 1 : 0);
        cv.put("unread_count", item.mUnReadCount);
        if (old == null) {
            item.mIsHi = chat && incoming && !RelationManager.getInstance().isFocused(item.mUid) ? 1 : 0;
            cv.put("is_hi", item.mIsHi);
            item.mId = (int) database.insert("session", null, cv);
        } else {
            item.mIsHi = old.mIsHi;
            item.mId = old.mId;
            update(cv, old.mId);
        }
        return item.mIsHi == 1 && incoming;
    }

    /** The main list: every session but the greetings. */
    public ArrayList<SessionItem> loadSessions() {
        return query("is_hi=0", null, null);
    }

    /** The greetings, listed under the greetings row. */
    public ArrayList<SessionItem> loadSummaries() {
        return query("is_hi=1", null, null);
    }

    public List<SessionItem> getSessionList() {
        return query(null, null, null);
    }

    /** The newest session with unread items, among the greetings when hi is true; null if none. */
    public SessionItem getSessionForNotify(boolean hi) {
        return find("unread_count>0 AND is_hi=?", hi ? 1 : 0);
    }

    public synchronized void removeSession(int id) {
        if (isOpen()) {
            database.delete("session", "_id=?", args(id));
        }
    }

    /**
     * After messages with this person were deleted: the chat row shows the newest message left, or
     * goes when none is left.
     */
    public synchronized void deleteSession(int uid) {
        SessionItem row = find("uid=? AND " + CHAT, uid);
        if (row == null) {
            return;
        }
        IMMessage latest = IMMessageDao.getInstance(context).getLatestMessage(uid);
        if (latest == null) {
            removeSession(row.mId);
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", latest.type);
        cv.put("timestamp", latest.timestamp);
        cv.put("body", latest.body);
        cv.put("sperk_uid", latest.speakerId);
        update(cv, row.mId);
    }

    public int setUnreadCount(int sessionId, int count) {
        ContentValues cv = new ContentValues();
        cv.put("unread_count", count);
        return update(cv, sessionId);
    }

    /**
     * After a greeting was deleted from the greetings list: the greetings row gets this unread
     * count, or goes when no greeting is left.
     */
    public synchronized void clearUnread(int unread) {
        SessionItem row = find("type=?", 99);
        if (row == null) {
            return;
        }
        if (loadSummaries().isEmpty()) {
            removeSession(row.mId);
        } else {
            setUnreadCount(row.mId, unread);
        }
    }

    /**
     * After a notice was deleted: the row of its type shows the newest notice left, or goes when
     * none is left.
     */
    public synchronized void updateFromMessage(MessageItem item) {
        SessionItem row = find("type=?", item.mType);
        if (row == null) {
            return;
        }
        MessageItem latest = MessageStore.getInstance(context).loadLatestMessage(item.mType);
        if (latest == null) {
            removeSession(row.mId);
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("name", latest.mName);
        cv.put("uid", latest.mUid);
        cv.put("timestamp", latest.mTime);
        cv.put("body", latest.mBody);
        update(cv, row.mId);
    }

    /**
     * A chat with someone followed is no greeting (and one with someone unfollowed is). Returns the
     * row's id, or 0 when there is no chat with uid.
     */
    public synchronized int updateFocusFlag(int uid, boolean focused) {
        SessionItem row = find("uid=? AND " + CHAT, uid);
        if (row == null) {
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("is_hi", focused ? 0 : 1);
        update(cv, row.mId);
        return row.mId;
    }

    /** Reloads the lists on screen after the row with this id changed (0: none changed). */
    public void notifyUpdate(int id) {
        if (id > 0) {
            SessionManager.getInstance(context).requestSessionList();
            SessionManager.getInstance(context).requestSessionSummary();
        }
    }

    /** The highest session id so far, 0 when there is none. */
    public synchronized int getLastId() {
        int id = 0;
        if (!isOpen()) {
            return id;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT MAX(_id) FROM session", null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /** The session, if it existed by row lastId, is read: its unread count goes to 0. */
    public synchronized void updateLastRead(int sessionId, int lastId) {
        if (isOpen() && sessionId <= lastId) {
            setUnreadCount(sessionId, 0);
        }
    }
}
