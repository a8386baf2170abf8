/*
 * Stores notice messages in the "notices" table of the database that RcDbHelperManager hands out,
 * through one shared instance of the store. Writes flatten a MessageItem with toContentValues.
 * Reads map a type code to a column list and a matching reader that turns each cursor row into a
 * MessageItem. Every public operation is synchronized on the instance and first checks that the
 * database is still open, so after release a held reference returns an empty list, null or
 * nothing. release also clears the shared instance, so the next getInstance call builds a new
 * store and fetches the database again.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.util.Logger;

import java.util.ArrayList;

public class MessageStore {
    /**
     * Set once by the constructor and nulled by release; every operation checks it before use.
     */
    private SQLiteDatabase database;
    /**
     * Volatile so that double-checked locking in getInstance never exposes a half-built store to
     * another thread.
     */
    private static volatile MessageStore instance;

    private MessageStore(Context context) {
        // The handle comes from getLoginedDatabase, so it belongs to whatever database the helper
        // manager currently has open.
        database = RcDbHelperManager.getInstance(context).getLoginedDatabase();
    }

    /**
     * The context is used only when an instance is first built; later calls ignore the argument
     * and return the existing store.
     */
    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Closes the database and drops the shared instance, so the next getInstance call opens a
     * fresh store while any old reference becomes a no-op.
     */
    public synchronized void release() {
        instance = null;
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Writes every field, including ones that a given type never reads back; columns absent from a
     * reader's list stay in the row unused.
     */
    private ContentValues toContentValues(MessageItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", item.mType);
        contentValues.put("subtype", item.mSubTpye);
        contentValues.put("name", item.mName);
        contentValues.put("uid", item.mUid);
        contentValues.put("timestamp", item.mTime);
        // read is stored as 1, unread as 2
        contentValues.put("is_read", item.mIsRead ? 1 : 2);
        contentValues.put("body", item.mBody);
        contentValues.put("video_id", item.mVideoId);
        contentValues.put("cover_img", item.mCoverImg);
        contentValues.put("desc", item.mDesc);
        contentValues.put("gift", item.mGift);
        contentValues.put("comment", item.mComment);
        contentValues.put("answer", item.mAnswer);
        contentValues.put("answer_uid", item.mAnswerUid);
        contentValues.put("answer_id", item.mAnswerId);

        return contentValues;
    }

    /**
     * Reads exactly the columns in answerColumns; getColumnIndex returns -1 for a column that was
     * not selected, so this reader and that array must change together.
     */
    private MessageItem readAnswerMessage(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        item.mIsRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mVideoId = cursor.getInt(cursor.getColumnIndex("video_id"));
        item.mCoverImg = cursor.getString(cursor.getColumnIndex("cover_img"));
        item.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        item.mComment = cursor.getString(cursor.getColumnIndex("comment"));
        item.mAnswer = cursor.getString(cursor.getColumnIndex("answer"));
        item.mAnswerUid = cursor.getInt(cursor.getColumnIndex("answer_uid"));
        item.mAnswerId = cursor.getInt(cursor.getColumnIndex("answer_id"));
        return item;
    }

    /**
     * Paired with giftColumns; unlike the other readers it fills mGift, but it leaves mSubTpye and
     * the answer fields at their defaults.
     */
    private MessageItem readGiftMessage(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        item.mGift = cursor.getString(cursor.getColumnIndex("gift"));
        item.mCoverImg = cursor.getString(cursor.getColumnIndex("cover_img"));
        item.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        item.mVideoId = cursor.getInt(cursor.getColumnIndex("video_id"));
        item.mIsRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        return item;
    }

    /**
     * Paired with subtypeColumns, which adds subtype to the video fields shared with the gift
     * layout.
     */
    private MessageItem readSubtypeMessage(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        item.mIsRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        item.mDesc = cursor.getString(cursor.getColumnIndex("desc"));
        item.mCoverImg = cursor.getString(cursor.getColumnIndex("cover_img"));
        item.mVideoId = cursor.getInt(cursor.getColumnIndex("video_id"));
        item.mSubTpye = cursor.getInt(cursor.getColumnIndex("subtype"));
        return item;
    }

    /**
     * Paired with plainColumns, the smallest projection: no video, description or cover data is
     * read.
     */
    private MessageItem readPlainMessage(Cursor cursor) {
        MessageItem item = new MessageItem();
        item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
        item.mType = cursor.getInt(cursor.getColumnIndex("type"));
        item.mName = cursor.getString(cursor.getColumnIndex("name"));
        item.mUid = cursor.getInt(cursor.getColumnIndex("uid"));
        item.mBody = cursor.getString(cursor.getColumnIndex("body"));
        item.mTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // Any stored value other than 1 reads back as unread, so the 2 written by toContentValues
        // becomes false.
        item.mIsRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 1;
        item.mSubTpye = cursor.getInt(cursor.getColumnIndex("subtype"));
        return item;
    }

    /**
     * Projection for type 102; the column order does not matter because readers look each column
     * up by name.
     */
    private String[] answerColumns = {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "desc",
            "cover_img",
            "video_id",
            "comment",
            "answer",
            "answer_uid",
            "answer_id"
    };

    private String[] giftColumns = {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "gift",
            "desc",
            "cover_img",
            "video_id"
    };

    private String[] subtypeColumns = {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "desc",
            "cover_img",
            "video_id",
            "subtype"
    };

    private String[] plainColumns = {
            "_id",
            "type",
            "name",
            "uid",
            "timestamp",
            "body",
            "is_read",
            "subtype"
    };

    /**
     * Returns silently when the database is released or closed, so callers get no signal that the
     * row was not stored.
     */
    public synchronized void insert(MessageItem item) {
        if (database == null || !database.isOpen()) {
            return;
        }
        ContentValues cv = toContentValues(item);
        database.insert("notices", null, cv);
    }

    
    public synchronized void delete(MessageItem item) {
        if (database == null || !database.isOpen()) {
            return;
        }
        // Matches only the row whose _id equals item.mId; if no row has that id, nothing is
        // removed.
        String selection = ("_id=" + item.mId);
        database.delete("notices", selection, null);
    }
    /**
     * Pages backwards through one type. For example, type 101, beforeId 50 and limit 20 give
     * "type=101 AND _id < 50" and return up to 20 rows, newest timestamp first.
     */
    public synchronized ArrayList<MessageItem> loadMessages(int type, int beforeId, int limit) {
        ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
        if (database == null || !database.isOpen()) {
            return messages;
        }
        String sqlColumns[] = null;
        // The same type code picks both the projection here and the reader below, so a new type
        // needs a case in both switches and in loadLatestMessage.
        switch (type) {
            case 98:
                sqlColumns = plainColumns;
                break;
            case 101:
                sqlColumns = giftColumns;
                break;
            case 102:
                sqlColumns = answerColumns;
                break;
            case 103:
                sqlColumns = subtypeColumns;
                break;
        }

        String selection = "type=" + type;
        // A beforeId of zero or less applies no id bound, which returns the newest page.
        if (beforeId > 0) {
            selection += (" AND _id < " + beforeId);
        }

        Cursor cursor = null;
        try {
            // The limit is passed as text because SQLiteDatabase.query takes the LIMIT clause as a
            // string.
            cursor = database.query("notices", sqlColumns, selection, null, null, null, "timestamp DESC", String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MessageItem item = null;
                    switch (type) {
                        case 98:
                            item = readPlainMessage(cursor);
                            break;
                        case 101:
                            item = readGiftMessage(cursor);
                            break;
                        case 102:
                            item = readAnswerMessage(cursor);
                            break;
                        case 103:
                            item = readSubtypeMessage(cursor);
                            break;
                    }

                    messages.add(item);
                }
            }
        } catch (Exception e) {
            // A failure part way through is logged, and the items already read are still returned.
            Logger.warnIfNotNull("DB", e.toString());
        } finally {
            // The cursor is closed in every path, including after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * Returns null when the database is closed, when no row has this type, or when the query
     * fails.
     */
    public synchronized MessageItem loadLatestMessage(int type) {
        MessageItem item = null;

        if (database == null || !database.isOpen()) {
            return item;
        }

        String sqlColumns[] = null;
        switch (type) {
            case 98:
                sqlColumns = plainColumns;
                break;
            case 101:
                sqlColumns = giftColumns;
                break;
            case 102:
                sqlColumns = answerColumns;
                break;
            case 103:
                sqlColumns = subtypeColumns;
                break;
        }

        String selection = "type=" + type;

        Cursor cursor = null;
        try {
            // A limit of "1" keeps only the row with the largest timestamp, so moveToNext below is
            // tried once.
            cursor = database.query("notices", sqlColumns, selection, null, null, null, "timestamp DESC ", "1");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    switch (type) {
                        case 98:
                            item = readPlainMessage(cursor);
                            break;
                        case 101:
                            item = readGiftMessage(cursor);
                            break;
                        case 102:
                            item = readAnswerMessage(cursor);
                            break;
                        case 103:
                            item = readSubtypeMessage(cursor);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Logged rather than rethrown, so callers see the same null as for an empty table.
            Logger.warnIfNotNull("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }
}
