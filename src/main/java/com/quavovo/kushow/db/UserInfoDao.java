/*
 * Caches user profiles keyed by uid in the user_info table of the database that RcDbHelperManager
 * returns from getPublicDatabase. Each row carries a modify time in milliseconds; building the
 * instance deletes rows whose modify is at least seven days old, so entries only expire when a new
 * instance is made, on the first getInstance or after clearInstance. insertUserInfo and
 * updateUserInfo stamp modify with the current time, updateFansNum does not. The public methods
 * are synchronized on the instance and return false, null or -1 without touching the table when
 * the database is null or closed.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.model.UserInfo;

public class UserInfoDao {
	
	private static UserInfoDao instance;
	private SQLiteDatabase database;
	/**
	 * Kept from the first getInstance call and used to reach RcDbHelperManager.
	 */
	private Context context;
	
	public static UserInfoDao getInstance(Context context){
		if(null == instance){
			synchronized (UserInfoDao.class) {
				if(null == instance){
					instance = new UserInfoDao(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * The next getInstance then builds a new instance, which runs the expiry purge again.
	 */
	public void clearInstance(){
	    instance=null;
	}
	
	/**
	 * The purge runs once for each instance built, not on every query.
	 */
	private UserInfoDao(Context context){
		this.context = context;
		database = RcDbHelperManager.getInstance(this.context).getPublicDatabase();
		deleteExpiredUsers();
	}

	private void deleteExpiredUsers() {
		if (this.database != null && this.database.isOpen()) {
			try {
				// Cutoff is now minus 604800000 ms (7 × 24 × 3600 × 1000); a row modified eight
				// days ago is deleted, one modified six days ago is kept, and one exactly at the
				// cutoff is deleted because the test is <=.
				int count = this.database.delete("user_info", "modify <= ?", 
						new String[] { String.valueOf(System.currentTimeMillis() - 604800000L)});
				// Logs how many rows the purge removed.
				Logger.info("TEST", "delete userinfo over 7 days, count " + count);
			} catch (Exception e) {
				// A failed purge is only logged, so construction still completes.
				Logger.warnIfNotNull("DB", e.toString());
			}
		}
	}
	
	/**
	 * Selects only uid; true as soon as one matching row exists, false when none does or the query
	 * fails.
	 */
	public synchronized boolean hasUser(int uid){
		boolean hasUser = false;
		if(this.database != null && this.database.isOpen()){
			Cursor cursor = null;
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("select ").append("uid").append(" from ").append("user_info").append(" where ").append("uid").append(" =?");
				cursor = this.database.rawQuery(sql.toString(), new String[] { String.valueOf(uid)});
		
				if(null != cursor){
					if(cursor.moveToFirst()){
						hasUser = true;
					}
				}
			} catch (Exception e) {
				Logger.warnIfNotNull("DB", e.toString());
			} finally {
				if(null != cursor){
					cursor.close();
				}
			}
		}
		return hasUser;
	}

	/**
	 * Returns null when no row matches, the query throws, or the database is unavailable.
	 */
	public synchronized UserInfo getUserInfo(int uid){
		UserInfo userInfo = null;
		if(this.database != null && this.database.isOpen()){
			Cursor cursor = null;
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("select * from ").append("user_info").append(" where ").append("uid").append(" =?");
				cursor = this.database.rawQuery(sql.toString(), new String[] { String.valueOf(uid)});
		
				if(null != cursor){
					if(cursor.moveToFirst()){
						userInfo = readUserInfo(cursor);
					}
				}
			} catch (Exception e) {
				Logger.warnIfNotNull("DB", e.toString());
			} finally {
				if(null != cursor){
					cursor.close();
				}
			}
		}
		return userInfo;
	}
	
	public synchronized long insertUserInfo(UserInfo userInfo) {
		long rowId = -1;
	    if (database != null && database.isOpen() && userInfo != null) {
	    	// The time is also written into the caller's object, so it sees the stored modify
	    	// value.
	    	userInfo.modify = System.currentTimeMillis();
	        ContentValues values = toContentValues(userInfo);
	        // -1 comes back both when the insert fails and when it was never tried.
	        rowId = database.insert("user_info", null, values);
	    }
	    return rowId;
	}
	
	/**
	 * -1 means nothing was tried; 0 means no row has that uid, so the caller must insert instead.
	 */
	public synchronized int updateUserInfo(UserInfo userInfo){
		int row = -1;
		if(this.database != null && this.database.isOpen() && userInfo != null){
			userInfo.modify = System.currentTimeMillis();
			ContentValues values = toContentValues(userInfo);
			values.remove("uid");
			row = this.database.update("user_info", values, "uid=?", new String [] { String.valueOf(userInfo.uid)});
		}
		return row;
	}
	
	/**
	 * Only fansNum changes; modify is left as it was, so this does not delay the row's expiry.
	 */
	public synchronized int updateFansNum(int uid, int fans){
		int rows = -1;
		if(this.database != null && this.database.isOpen()){
			ContentValues values = new ContentValues();
			values.put("fansNum", fans);
			rows = this.database.update("user_info", values, "uid=?", new String [] { String.valueOf(uid)});
		}
		return rows;
	}
	
	/**
	 * Several fields go to columns with other names: userLv to singerLv, userExp to singerExp,
	 * flower to flowerCount, videoAmount to music_amount; readUserInfo reverses the same mapping.
	 */
	private ContentValues toContentValues(UserInfo userInfo){
		ContentValues values = new ContentValues();
		values.put("uid", userInfo.uid);
		values.put("mobile", userInfo.mobile);
		values.put("sex", userInfo.sex);
		values.put("nick", userInfo.nick);
		values.put("sign", userInfo.sign);
		values.put("birthday", userInfo.getBirthday());
		values.put("country", userInfo.country);
		values.put("zone", userInfo.getZone());
		values.put("singerTitle", userInfo.singerTitle);
		values.put("singerTitleLv", userInfo.singerTitleLv);
		values.put("singerLv", userInfo.userLv);
		values.put("richLv", userInfo.richLv);
		values.put("headImg", userInfo.headImg);
		values.put("fansNum", userInfo.fansNum);
		values.put("singerExp", userInfo.userExp);
		values.put("flowerCount", userInfo.flower);
		values.put("charm_value", userInfo.charmValue);
		values.put("music_amount", userInfo.videoAmount);
		values.put("identity", userInfo.identity);
		values.put("identity_icon", userInfo.identity_icon);
		values.put("tag", userInfo.tag);
		values.put("modify", userInfo.modify);
		return values;
	}
	
	/**
	 * Reads the row the cursor is on; returns null for a null or closed cursor.
	 */
	private UserInfo readUserInfo(Cursor cursor){
		UserInfo userInfo = null;
		if(null != cursor && !cursor.isClosed()){
			userInfo = new UserInfo();
			userInfo.uid = cursor.getInt(cursor.getColumnIndex("uid"));
			userInfo.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
			userInfo.sex = cursor.getInt(cursor.getColumnIndex("sex"));
			userInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
			userInfo.sign = cursor.getString(cursor.getColumnIndex("sign"));
			userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			userInfo.country = cursor.getString(cursor.getColumnIndex("country"));
			userInfo.setZone(cursor.getString(cursor.getColumnIndex("zone")));
			userInfo.singerTitle = cursor.getString(cursor.getColumnIndex("singerTitle"));
			userInfo.singerTitleLv = cursor.getInt(cursor.getColumnIndex("singerTitleLv"));
			userInfo.userLv = cursor.getInt(cursor.getColumnIndex("singerLv"));
			userInfo.richLv = cursor.getInt(cursor.getColumnIndex("richLv"));
			userInfo.headImg = cursor.getString(cursor.getColumnIndex("headImg"));
			userInfo.fansNum = cursor.getInt(cursor.getColumnIndex("fansNum"));
			userInfo.userExp = cursor.getInt(cursor.getColumnIndex("singerExp"));
			userInfo.flower = cursor.getInt(cursor.getColumnIndex("flowerCount"));
			userInfo.charmValue = cursor.getInt(cursor.getColumnIndex("charm_value"));
			userInfo.videoAmount = cursor.getInt(cursor.getColumnIndex("music_amount"));
			userInfo.identity = cursor.getInt(cursor.getColumnIndex("identity"));
			userInfo.identity_icon = cursor.getString(cursor.getColumnIndex("identity_icon"));
			userInfo.tag = cursor.getString(cursor.getColumnIndex("tag"));
			// Read with getLong because the millisecond time does not fit in an int.
			userInfo.modify = cursor.getLong(cursor.getColumnIndex("modify"));
		}
		return userInfo;
	}
}
