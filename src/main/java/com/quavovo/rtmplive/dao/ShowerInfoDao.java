/*
 * Stores one level-info row per uid in the shower_info table of the public database. A lazily
 * created singleton keeps the database handle it took at construction. Every data method is
 * synchronized on that instance, first checks that the handle is open, and returns a sentinel
 * (false, -1 or null) instead of throwing. insert and update both build their values through
 * toContentValues, so each write also stamps the modify column. exists lets a caller choose
 * between inserting and updating.
 */
package com.quavovo.rtmplive.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.db.RcDbHelperManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.rtmplive.model.ShowerInfoBean;

/**
 * Data access object for {@code ShowerInfoBean.LiveLevelInfo}, stored in the shower_info table.
 * 主播信息的数据操作类
 */
public class ShowerInfoDao {
    private Context context;
    private SQLiteDatabase database;
    /**
     * volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private volatile static ShowerInfoDao instance;
    
    
    /**
     * Only the context from the first call is kept; later calls ignore c until release clears the
     * instance.
     */
    public static ShowerInfoDao getInstance(Context c) {
        if (instance == null) {
            synchronized(ShowerInfoDao.class) {
                if (instance == null) {
                    instance = new ShowerInfoDao(c);
                }
            }
        }
        
        return instance;
    }
    
    
    private ShowerInfoDao(Context c) {
        context = c;
        // The handle is fetched once; if it is closed later, every method returns its default
        // result.
        database = RcDbHelperManager.getInstance(context).getPublicDatabase();
    }
    
    
    /**
     * Only the static reference is dropped; the database is not closed, and the next getInstance
     * builds a fresh DAO with the context it is given.
     */
    public void release() {
        instance = null;
    }
    
    
    public synchronized boolean exists(int uid) {
        boolean ret = false;
        
        if (database != null && database.isOpen()) {
            Cursor cursor = null;
            
            try {
                StringBuffer query = new StringBuffer();
                query.append("select ");
                query.append("uid");
                query.append(" from ");
                query.append("shower_info");
                query.append(" where ");
                query.append("uid");
                query.append(" =?");
                
                cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(uid)});
                // moveToFirst is false on an empty result, so ret stays false when no row has this
                // uid.
                if (cursor != null && cursor.moveToFirst()) {
                    ret = true;
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, so false covers both "no row" and "query
                // failed".
                Logger.warnIfNotNull("DB", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ret;
    }
    
    /**
     * 插入一条新的记录
     *
     * @param uid 用户id
     * @param bean 原始数据，为null时不插入。
     * @return 返回插入数据的行id, 失败返回-1
     */
    public synchronized long insert(int uid, ShowerInfoBean.LiveLevelInfo bean) {
        // -1 matches SQLiteDatabase.insert's own failure value, so callers check for a single
        // failure value.
        long ret = -1;
        if (database != null && database.isOpen() && bean != null) {
            ContentValues cv = toContentValues(uid, bean);
            ret = database.insert("shower_info", null, cv);
        }
        
        return ret;
    }
    
    
    /**
     * 更新主播的等级信息
     */
    public synchronized int update(int uid, ShowerInfoBean.LiveLevelInfo bean) {
        // -1 means nothing was attempted (closed database or null bean); a completed update that
        // matches no row returns 0.
        int ret = -1;
        
        if (database != null && database.isOpen() && bean != null) {
            ContentValues cv = toContentValues(uid, bean);
            // uid is immutable, and can't be changed
            cv.remove("uid");
            // The where clause still selects the row by uid, so all other columns of that row are
            // overwritten.
            ret = database.update("shower_info",
                    cv,
                    "uid=?",
                    new String[]{String.valueOf(uid)});
        }
        
        return ret;
    }
    
    
    /**
     * 获取用户信息
     *
     * @param uid 用户id
     */
    public synchronized ShowerInfoBean.LiveLevelInfo getInfo(int uid) {
        // Stays null when there is no matching row, the database is closed, or reading fails.
        ShowerInfoBean.LiveLevelInfo ret = null;
        
        if (database != null && database.isOpen()) {
            Cursor cursor = null;
            
            try {
                StringBuffer query = new StringBuffer();
                query.append("select * from ");
                query.append("shower_info");
                query.append(" where ");
                query.append("uid");
                query.append(" =?");
                
                cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(uid)});
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read if several share the uid.
                    ret = readInfo(cursor);
                }
            } catch (Exception e) {
                Logger.warnIfNotNull("DB", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return ret;
    }
    
    
    /**
     * Columns are looked up by name, so these names must match those written by toContentValues;
     * modify is written there but never read back here.
     */
    private ShowerInfoBean.LiveLevelInfo readInfo(Cursor cursor) {
        ShowerInfoBean.LiveLevelInfo info = null;
        
        if (cursor != null && !cursor.isClosed()) {
            info = new ShowerInfoBean.LiveLevelInfo();
            info.setCurrent_level_score(cursor.getInt(cursor.getColumnIndex("current_level_score")));
            info.setIsAnchor(cursor.getInt(cursor.getColumnIndex("isAnchor")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            info.setNext_level(cursor.getInt(cursor.getColumnIndex("next_level")));
            info.setNext_level_score(cursor.getInt(cursor.getColumnIndex("next_level_score")));
            info.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            info.setTotalTicketCount(cursor.getInt(cursor.getColumnIndex("totalTicketCount")));
        }
        
        return info;
    }
    
    
    /**
     * Column names are written here and read back one for one by readInfo; a rename must be made
     * in both places.
     */
    private ContentValues toContentValues(int uid, ShowerInfoBean.LiveLevelInfo b) {
        ContentValues cv = new ContentValues();
        
        cv.put("uid", uid);
        cv.put("level", b.getLevel());
        cv.put("score", b.getScore());
        cv.put("current_level_score", b.getCurrent_level_score());
        cv.put("next_level", b.getNext_level());
        cv.put("next_level_score", b.getNext_level_score());
        cv.put("isAnchor", b.getIsAnchor());
        cv.put("totalTicketCount", b.getTotalTicketCount());


        
        // modification time is set at every insert or update
        cv.put("modify", System.currentTimeMillis());
        return cv;
    }
    
    
}
