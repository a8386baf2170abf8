/*
 * Stores and loads VideoItem rows in the user_video table of the database that RcDbHelperManager
 * supplies. A lazily created singleton holds that database handle. toContentValues and fromCursor
 * map fields to and from columns, save chooses between insert and update by calling exists first,
 * and getById reads one row back. Read-backs also attach a parsed DeviceInfo and the cached user
 * info for the row's uid. Every public method returns a default (-1, false or null) when the
 * database handle is null or closed.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.DeviceInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.UserInfoCache;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVideoDao {
    public static final String TAG = UserVideoDao.class.getSimpleName();
    private SQLiteDatabase database;

    private static UserVideoDao instance;

    /**
     * Double-checked creation: the context is used only on the first call, and later calls return
     * the existing instance whatever context they pass.
     */
    public static UserVideoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UserVideoDao.class) {
                if (instance == null) {
                    instance = new UserVideoDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops only the singleton reference and leaves the database handle open; the next getInstance
     * builds a new DAO that asks RcDbHelperManager for the database again.
     */
    public void release(){
        instance = null;
    }

    private UserVideoDao(Context context) {
        database = RcDbHelperManager.getInstance(context).getPublicDatabase();
    }

    /**
     * Column names here must match the ones fromCursor reads, so a column added in one place must
     * be added in the other. device_info is omitted when there is no DeviceInfo, so an update then
     * leaves the stored value in that column unchanged.
     */
    private ContentValues toContentValues(VideoItem videoItem) {
        ContentValues values = new ContentValues();
        values.put("id", videoItem.getId());
        values.put("song_name",videoItem.mVideoName);
        values.put("path", videoItem.getPath());
        values.put("desc", videoItem.getDesc());
        values.put("uid", videoItem.getUid());
        values.put("createAt", videoItem.getCreateAt());
        values.put("listenCount", videoItem.getListenCount());
        values.put("giftCount", videoItem.getGiftCount());
        values.put("commentCount", videoItem.getCommentCount());
        values.put("praiseCount", videoItem.getPraiseCount());
        values.put("coins_count", videoItem.getCharm());
        values.put("flowers_count", videoItem.getFlower());
        values.put("cover_img", videoItem.getCover_img());
        values.put("liked", videoItem.getHasLike());
        values.put("type", videoItem.getVtype());
        values.put("dub_id", videoItem.getMusic());
        values.put("dub_name", videoItem.getName());
        values.put("lyric_url", videoItem.getLyric());

        if(videoItem.mDeviceInfo != null) {

            values.put("device_info", videoItem.mDeviceInfo.getJsonInfo());
        }
        return values;
    }

    /**
     * Expects the cursor to be positioned on a row already and returns null only for a null or
     * closed cursor. getColumnIndex returns -1 for an absent column, so the table needs every
     * column named here.
     */
    private VideoItem fromCursor(Cursor cursor) {
        VideoItem videoItem = null;
        if (cursor != null && !cursor.isClosed()) {
            videoItem = new VideoItem();
            videoItem.mVideoName = cursor.getString(cursor.getColumnIndex("song_name"));
            videoItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            videoItem.setPath(cursor.getString(cursor.getColumnIndex("path")));
            videoItem.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            videoItem.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
            videoItem.setCreateAt(cursor.getLong(cursor.getColumnIndex("createAt")));
            videoItem.setListenCount(cursor.getInt(cursor.getColumnIndex("listenCount")));
            videoItem.setGiftCount(cursor.getInt(cursor.getColumnIndex("giftCount")));
            videoItem.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
            videoItem.setPraiseCount(cursor.getInt(cursor.getColumnIndex("praiseCount")));
            videoItem.setCharm(cursor.getInt(cursor.getColumnIndex("coins_count")));
            videoItem.setFlower(cursor.getInt(cursor.getColumnIndex("flowers_count")));
            videoItem.setCover_img(cursor.getString(cursor.getColumnIndex("cover_img")));
            videoItem.setHasLike(cursor.getInt(cursor.getColumnIndex("liked")));
            videoItem.setVtype(cursor.getInt(cursor.getColumnIndex("type")));
            videoItem.setMusic(cursor.getInt(cursor.getColumnIndex("dub_id")));
            videoItem.setName(cursor.getString(cursor.getColumnIndex("dub_name")));
            videoItem.setLyric(cursor.getString(cursor.getColumnIndex("lyric_url")));

            // A malformed device_info string is printed and skipped: mDeviceInfo stays unset and
            // the rest of the item is still returned.
            try {
                String deviceinfoStr = cursor.getString(cursor.getColumnIndex("device_info"));
                if (deviceinfoStr != null) {
                    videoItem.mDeviceInfo = DeviceInfo.parseDeviceInfoFromSongFriendsJson(new JSONObject(deviceinfoStr));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // User info comes from the in-memory cache, not from this table.
            videoItem.mUserInfo = UserInfoCache.getInstance().getUserInfo(videoItem.getUid(), null, null);
        }
        return videoItem;
    }

    /**
     * Upserts by id. An existing id goes through update and returns the count of changed rows;
     * otherwise insert returns the new row id. The return value therefore means different things
     * on each path. A result of -1 means a closed database, a null item or a failed insert.
     */
    synchronized public long save(VideoItem videoItem) {
        long ret = -1;
        if (database != null && database.isOpen()) {
            if (videoItem == null) {
                return ret;
            }
            if (exists(videoItem.getId())) {
                return update(videoItem);
            } else {
                ContentValues values = toContentValues(videoItem);
                ret = database.insert("user_video", null, values);
            }
        }
        return ret;
    }

    /**
     * Runs a parameterised select on id. ret starts true and is returned only when a row is found.
     * A query error is logged, and the method then falls through to false, the same result as no
     * match.
     */
    synchronized public boolean exists(int id) {
        boolean ret = true;
        Cursor c = null;
        if (database != null && database.isOpen()) {
            try {
                StringBuffer sql = new StringBuffer();
                sql.append("select ").append("id")
                        .append(" from ").append("user_video")
                        .append(" where ").append("id").append(" =?");
                c = database.rawQuery(sql.toString(), new String[]{String.valueOf(id)});
                if (c != null && c.moveToFirst()) {
                    return ret;
                }
            } catch (Exception ex) {
                Logger.warnIfNotNull("DB", ex.toString());
            } finally {
                // The finally block closes the cursor on every path, including the early return
                // from inside the try.
                if (c != null) {
                    c.close();
                }
            }
        }
        return false;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this id. It returns -1 for a
     * closed database or a null item.
     */
    synchronized public int update(VideoItem videoItem) {
        int ret = -1;
        if (database != null && database.isOpen()) {
            if (videoItem == null) {
                return ret;
            }
            ContentValues values = toContentValues(videoItem);
            ret = database.update("user_video", values, "id=?",
                    new String[]{String.valueOf(videoItem.getId())});
        }
        return ret;
    }

    /**
     * The int id is appended directly into the SQL, so id 42 gives SELECT * FROM user_video WHERE
     * id=42. A query or mapping error is logged and yields null, the same result as no matching
     * row.
     */
    public VideoItem getById(int id) {
        VideoItem ret = null;
        if (database != null && database.isOpen()) {
            Cursor cursor = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ").append("user_video")
                        .append(" WHERE ").append("id").append("=").append(id);
                cursor = database.rawQuery(sql.toString(), null);
                if (cursor != null && cursor.moveToFirst()) {
                    ret = fromCursor(cursor);
                }
            } catch (Exception e) {
                Logger.warnIfNotNull("DB", e.toString());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

}
