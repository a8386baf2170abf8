/*
 * Keeps video drafts as rows of the "local_video" table in the logged-in user's database, which
 * RcDbHelperManager supplies once, when the singleton is built. toContentValues and cursorToDraft
 * map Draft fields to column names and back. save checks exists and then calls update or insert;
 * both exists and update match rows by create_time, not by _id. delete removes the row by _id and
 * also deletes the draft's folder, named by createTime, on disk. reset only clears the static
 * reference, so the next getInstance builds a new instance and asks RcDbHelperManager for the
 * database again.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.util.PathUtils;

import java.io.File;
import java.util.ArrayList;

public class DraftDao {
    /**
     * Created lazily by getInstance with a check, then a synchronized re-check, so racing first
     * callers normally share one instance.
     */
    private static DraftDao instance;

    /**
     * Captured once in the constructor and kept for the life of this instance.
     */
    private SQLiteDatabase db;

    public static DraftDao getInstance(Context context) {
        if(instance == null) {
            synchronized (DraftDao.class) {
                if(instance == null) {
                    instance = new DraftDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static field; an existing instance keeps working with its own handle.
     */
    public void reset(){
        instance = null;
    }

    private DraftDao(Context context) {
        this.db = RcDbHelperManager.getInstance(context).getLoginedDatabase();
    }

    private ContentValues toContentValues(Draft draft) {
        ContentValues values = new ContentValues();
        // A draftId of 0 is treated as unassigned, so _id is left out and SQLite assigns one on
        // insert; a nonzero id is written as given.
        if (draft.draftId != 0) {
            values.put("_id", draft.draftId);
        }
        values.put("desc", draft.draftDesc);
        values.put("create_time", draft.createTime);
        values.put("modify_time", draft.modifyTime);
        values.put("cover", draft.cover);
        // The "type" column holds vtype and "new_type" holds type; cursorToDraft reverses the same
        // pairing.
        values.put("type", draft.vtype);
        values.put("new_type", draft.type);
        values.put("music_id", draft.dubId);
        values.put("mp3_id", draft.mp3Id);
        values.put("effect_id", draft.effectId);
        values.put("effect_type", draft.effectType);
        values.put("music_name", draft.dubName);
        values.put("upload_progress", draft.uploadProgress);
        return values;
    }

    private Draft cursorToDraft(Cursor cursor) {
        Draft draft = null;
        // A closed cursor yields null, which loadAll skips.
        if(!cursor.isClosed()) {
            draft = new Draft();
            draft.draftId = cursor.getInt(cursor
                    .getColumnIndex("_id"));
            draft.draftDesc = cursor.getString(cursor
                    .getColumnIndex("desc"));
            draft.createTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            draft.modifyTime = cursor.getLong(cursor
                    .getColumnIndex("modify_time"));
            draft.cover = cursor.getString(cursor
                    .getColumnIndex("cover"));
            draft.vtype = cursor.getInt(cursor
                    .getColumnIndex("type"));
            draft.type = cursor.getInt(cursor
                    .getColumnIndex("new_type"));
            draft.dubId = cursor.getInt(cursor
                    .getColumnIndex("music_id"));
            draft.mp3Id = cursor.getInt(cursor
                    .getColumnIndex("mp3_id"));
            draft.effectId = cursor.getInt(cursor
                    .getColumnIndex("effect_id"));
            draft.effectType = cursor.getInt(cursor
                    .getColumnIndex("effect_type"));
            draft.dubName = cursor.getString(cursor
                    .getColumnIndex("music_name"));
            draft.uploadProgress = cursor.getInt(cursor
                    .getColumnIndex("upload_progress"));
        }
        return draft;
    }

    public long insert (Draft draft) {
        ContentValues values = toContentValues(draft);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert("local_video", null, values);
    }

    public int delete(Draft draft) {
        int affected = 0;
        // Matches on draftId, so the draft must carry the _id it was loaded with.
        affected = db.delete("local_video", "_id=?",
                new String[] {String.valueOf(draft.draftId)});
        // The folder is "<draft dir>/<createTime>", e.g. createTime 1500 gives ".../1500"; it is
        // removed even when no row matched, and the returned count covers rows only.
        File path = new File(PathUtils.getDraftDir() + "/" + draft.createTime);
        if (path.exists()) {
            PathUtils.deleteRecursively(path);
        }
        return affected;
    }

    public void save(Draft video) {
        if(video != null) {
            // Because existence is keyed on createTime, two drafts with the same createTime count
            // as one record.
            if(exists(video)) {
                update(video);
            } else {
                insert(video);
            }
        }
    }

    /**
     * Leaves _id untouched and rewrites every row sharing this createTime; returns the number of
     * rows changed, or 0 for a null draft.
     */
    public int update(Draft video) {
        int affected = 0;
        if(video != null) {
            ContentValues values = new ContentValues();
            values.put("desc", video.draftDesc);
            values.put("create_time", video.createTime);
            values.put("modify_time", video.modifyTime);
            values.put("cover", video.cover);
            values.put("type", video.vtype);
            values.put("new_type", video.type);
            values.put("music_id", video.dubId);
            values.put("mp3_id", video.mp3Id);
            values.put("effect_id", video.effectId);
            values.put("effect_type", video.effectType);
            values.put("music_name", video.dubName);
            values.put("upload_progress", video.uploadProgress);
            affected = db.update("local_video", values, "create_time=?", new String[]{String.valueOf(video.createTime)});
        }
        return affected;
    }

    public boolean exists(Draft video) {
        Cursor cursor = null;
        StringBuffer sb;
        boolean exists = false;
        try {
            sb = new StringBuffer();
            // Builds "select create_time from local_video where create_time =?" with createTime
            // bound as a string.
            sb.append("select ").append("create_time").append(" from ").append("local_video")
                    .append(" where ").append("create_time").append(" =?");
            cursor = db.rawQuery(sb.toString(),
                    new String[]{String.valueOf(video.createTime)});
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * 获取所有草稿箱数据
     */
    public ArrayList<Draft> loadAll() {
        Cursor cursor = null;
        ArrayList<Draft> drafts = new ArrayList<Draft>();
        Draft draft = null;
        try {
            // Distinct rows with all columns, newest create_time first, with no limit.
            cursor = db.query(true, "local_video", null, null, null, null, null, "create_time DESC", null);
            if (cursor != null && cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    draft = cursorToDraft(cursor);
                    if(draft != null) {
                        drafts.add(draft);
                    }
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
            // Returns an empty list when the table is empty; on an exception it returns the drafts
            // mapped up to that point.
            return drafts;
        } catch (Exception e) {
            e.printStackTrace();
            return drafts;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }
}
