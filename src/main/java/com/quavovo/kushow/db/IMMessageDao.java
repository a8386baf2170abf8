/*
 * Stores chat messages in the "message" table of the logged-in user's database and reads them back
 * for conversations. toContentValues and cursorToMessage map IMMessage fields to columns and back,
 * and getLatestMessage and loadHistory use cursorToMessage for every row they return. Most methods
 * call isDbOpen first and return a neutral value (-1, 0, null or the given lastId) when the handle
 * is closed; resetSendingMessages does not check. Like DraftDao, the singleton keeps the database
 * handle it got on creation until reset clears the static reference.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.util.Logger;

import java.util.ArrayList;

public class IMMessageDao {
    private static IMMessageDao instance;
    private SQLiteDatabase db;

    public static IMMessageDao getInstance(Context context) {
        if(instance == null){
            synchronized (IMMessageDao.class){
                if(instance == null){
                    instance = new IMMessageDao(context);
                }
            }
        }
        return instance;
    }
    public void reset(){
        instance = null;
    }

    private IMMessageDao(Context context) {
        this.db = RcDbHelperManager.getInstance(context).getLoginedDatabase();
    }

    /**
     * Moves every row with status 7 to status 6 in one update, across all conversations.
     */
    public void resetSendingMessages(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 6);
        db.update("message", contentValues,
                "status=?",
                new String[] { String.valueOf(7) });
    }

    public long insert(IMMessage imm) {
        long id = -1;
        // A closed database yields -1, while a null message yields 0 without touching the table.
        if (!isDbOpen()) {
            return id;
        }
        if (imm == null) {
            Logger.debug("IMMessageDbHelper", "insert imm null.");
            return 0;
        }
        Logger.debug("IMMessageDbHelper", "insert imm " + imm.toString());
        // The mapped values carry no _id, so SQLite assigns the new row id that is returned.
        ContentValues contentValues = toContentValues(imm);
        id = db.insert("message", null, contentValues);
        return id;
    }

    // 更新消息状态
    public int updateStatus(long id, int state) {
        int affected = 0;
        if (isDbOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", state);
            // Targets one row by _id; returns 1 if it existed, 0 if not or if the database is
            // closed.
            affected = db.update("message", contentValues,
                    "_id=?",
                    new String[] { String.valueOf(id) });
        }
        return affected;
    }

    // 消息全部标示为已读
    public int markOppositeAsRead(int oppositeId) {
        int affected = 0;
        if (isDbOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("read", 1);
            // Only rows of this conversation whose read value is 2 are set to 1; rows with other
            // read values keep them.
            affected = db
                    .update("message", contentValues,
                            "opposite_id=? and read=?",
                            new String[] { String.valueOf(oppositeId),
                                    String.valueOf(2) });
        }
        return affected;
    }

    public static ContentValues toContentValues(IMMessage imm) {
        ContentValues cv = new ContentValues();
        cv.put("group_id", imm.groupId);
        cv.put("opposite_id", imm.oppositeId);
        cv.put("speak_id", imm.speakerId);
        cv.put("speak_name", imm.speakerName);
        cv.put("type", imm.type);
        cv.put("status", imm.status);
        cv.put("body", imm.body);
        cv.put("info", imm.info);
        cv.put("filetag", imm.fileTag);
        cv.put("duration", imm.duration);
        cv.put("size", imm.size);
        cv.put("read", imm.read);
        cv.put("error_code", imm.errorCode);
        cv.put("timestamp", imm.timestamp);
        // true is stored as 1 and false as SQL NULL; cursorToMessage counts only 1 as deprecated.
        cv.put("deprecated", imm.deprecated ? 1 : null);
        return cv;
    }

    public IMMessage getLatestMessage(int oppositeId) {
        Cursor cur = null;
        if (!isDbOpen()) {
            return null;
        }
        try {
            // Skips messages of type 39 and orders by timestamp, newest first, with a limit of one
            // row.
            cur = db.query("message", null,
                    "type !=? AND opposite_id = ?",
                    new String[] {String.valueOf(39), String.valueOf(oppositeId)}, null, null,
                    "timestamp DESC ", " 1");
            // Moves to the single row only if there is one; with an empty result, cursorToMessage
            // sees a count of 0 and returns null.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToNext();
            }
            return cursorToMessage(cur);
        } catch (Exception e) {
            Logger.warn("DB", e.toString());
            return null;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    private IMMessage cursorToMessage(Cursor cursor){
        int id;
        int groupId;
        int oppositeId;
        int speakerId;
        String speakerName;
        int type;
        int status;
        String body;
        long fileTag;
        long duration;
        long size;
        int read;
        int errorCode;
        long timestamp;
        boolean deprecated;
        IMMessage message = null;
        String info;
        // Reads whatever row the caller has already moved to; a null or empty cursor gives null.
        if (cursor != null && cursor.getCount() > 0) {
            id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            groupId = cursor.getInt(cursor
                    .getColumnIndex("group_id"));
            oppositeId = cursor.getInt(cursor
                    .getColumnIndex("opposite_id"));
            speakerId = cursor.getInt(cursor
                    .getColumnIndex("speak_id"));
            speakerName = cursor.getString(cursor
                    .getColumnIndex("speak_name"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            status = cursor.getInt(cursor
                    .getColumnIndex("status"));
            body = cursor.getString(cursor
                    .getColumnIndex("body"));
            fileTag = cursor.getLong(cursor
                    .getColumnIndex("filetag"));
            duration = cursor.getLong(cursor
                    .getColumnIndex("duration"));
            size = cursor.getLong(cursor
                    .getColumnIndex("size"));
            read = cursor.getInt(cursor.getColumnIndex("read"));
            errorCode = cursor.getInt(cursor
                    .getColumnIndex("error_code"));
            timestamp = cursor.getLong(cursor
                    .getColumnIndex("timestamp"));
            int deprecatedInt = cursor.getInt(cursor
                    .getColumnIndex("deprecated"));
            info = cursor.getString(cursor
                    .getColumnIndex("info"));
            deprecated = deprecatedInt == 1 ? true : false;

            message = new IMMessage();
            message._id = id;
            message.groupId = groupId;
            message.oppositeId = oppositeId;
            message.speakerId = speakerId;
            message.speakerName = speakerName;
            message.type = type;
            message.status = status;
            message.info = info;
            message.body = body;
            message.fileTag = fileTag;
            message.duration = duration;
            message.size = size;
            message.read = read;
            message.errorCode = errorCode;
            message.timestamp = timestamp;
            message.deprecated = deprecated;
        }
        return message;
    }

    // 删除聊天记录
    public int deleteByOppositeId(int oppositeId) {
        int affect = 0;
        if (isDbOpen()) {
            affect = db.delete("message", "opposite_id=?",
                    new String[] { String.valueOf(oppositeId) });
        }
        return affect;
    }

    // 删除单个消息
    public int deleteById(long id) {
        int affect = 0;
        if (isDbOpen()) {
            affect = db.delete("message", "_id=?", new String[] { String.valueOf(id) });
        }
        return affect;
    }

    /**
     * 将满足以下条件的消息取出
     * <p>
     * 1.groupId不为0时取该群的消息，否则取指定用户的消息
     * <p>
     * 2._id小于lastId的最新消息
     * <p>
     * 3.取num条，按_id升序排列
     *
     * @param groupId
     *            群ID，为0时按用户ID取
     * @param oppositeId
     *            用户ID
     * @param num
     *            需要取出的个数
     * @param lastId
     *            起始消息ID，0表示从最新的消息开始
     * @param msgList
     *            存放取出的消息
     * @return 取出的第一条消息的ID，没有取到时返回lastId
     */
    public long loadHistory(int groupId, int oppositeId, final int num, long lastId,
                            ArrayList<IMMessage> msgList) {

        if (!isDbOpen()) {
            return lastId;
        }

        Cursor cursor = null;
        try {
            // The inner query takes the num highest _ids below lastId, and the outer one puts them
            // back in ascending order. For example, with ids 1..10, lastId 8 and num 3, the inner
            // query picks 7, 6, 5 and the result is 5, 6, 7. Returning 5 then lets the next call
            // fetch 2, 3, 4. A lastId of 0 or less drops the bound, and both numbers are written
            // straight into the SQL.
            String sql = "select * from ("
                    + "select * from message"
                    + " where (opposite_id=? "
                    + (lastId <= 0 ? "" : (" and _id<" + lastId))

                    + ") order by _id desc limit "
                    + num + ") order by _id asc";
            // A nonzero groupId replaces the query with a group_id filter, and oppositeId is then
            // ignored.
            if (0 != groupId){
                sql = "select * from ("
                        + "select * from message"
                        + " where (group_id=? "
                        + (lastId <= 0 ? "" : (" and _id<" + lastId))

                        + ") order by _id desc limit "
                        + num + ") order by _id asc";
                cursor = db
                       .rawQuery(
                               sql,
                               new String[] {
                                       String.valueOf(groupId)
                               });
            }else {
                cursor = db
                        .rawQuery(
                                sql,
                                new String[] {
                                        String.valueOf(oppositeId)
                                });
            }
            IMMessage imm;
            if (cursor != null) {
                if (msgList == null)
                    msgList = new ArrayList<IMMessage>();

                // Rows are appended after anything msgList already holds.
                while (cursor.moveToNext()) {
                    imm = cursorToMessage(cursor);
                    msgList.add(imm);
                }
            } else {
                return lastId;
            }
            if (msgList == null || msgList.isEmpty())
                return lastId;

            // The returned id comes from msgList's first element; it is the oldest loaded message
            // only when the list started empty.
            imm = msgList.get(0);
            if (imm == null) {
                return lastId;
            }
            lastId = imm._id;

        } catch (Exception e) {
            Logger.warn("DB", e.toString());
            return lastId;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lastId;
    }

    private boolean isDbOpen() {
        // Logs a warning on each call that finds the handle missing or closed.
        boolean yes = db != null && db.isOpen();
        if (!yes) {
            Logger.warn("IMMessageDbHelper", "db is not available.");
        }
        return yes;
    }
}
