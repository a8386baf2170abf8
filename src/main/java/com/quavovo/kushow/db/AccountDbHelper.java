/*
 * Stores and loads GTAccount records as rows of the account table in the public database obtained
 * from RcDbHelperManager. A lazily created singleton captures that database handle once, in its
 * constructor. Each read and write method is synchronized and first checks through isDbAvailable
 * that the handle is non-null and open, otherwise returning -1, 0 or null. toContentValues and
 * cursorToAccount map GTAccount fields to columns and back. release only clears the singleton, so
 * the next getInstance builds a helper that asks the manager for the database again.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.Logger;

public class AccountDbHelper {
	
	private final String logTag;
	private SQLiteDatabase database;
	private static volatile AccountDbHelper instance;
	
	private AccountDbHelper(Context c) {
		logTag = "AccountDbHelper";
		database = RcDbHelperManager.getInstance(c).getPublicDatabase();
	}
	
	public static AccountDbHelper getInstance(Context c) {
		if (instance == null) {
			synchronized (AccountDbHelper.class) {
				if (instance == null) {
					instance = new AccountDbHelper(c);
				}
			}
		}
		return instance;
	}
	
	public void release() {
		instance = null;
	}
	
	/**
	 * Always adds a new row, even if the uid is already stored; returns the row id, or -1 when the
	 * database is unavailable or the insert fails.
	 */
	public synchronized long insert(GTAccount account) {
		if (!isDbAvailable()) {
			return -1;
		}
		
		ContentValues cv = toContentValues(account);
		return database.insert("account", null, cv);
	}
	
	/**
	 * Overwrites all mapped columns of every row whose uid equals account.id and returns the
	 * changed row count, which is 0 when none match or the database is unavailable.
	 */
	public synchronized int update(GTAccount account) {
		int res = 0;
		if (isDbAvailable()) {
			ContentValues cv = toContentValues(account);
			res = database.update("account", cv, "uid=?", 
					new String[] {String.valueOf(account.id)});
		}
		return res;
	}
	
	public synchronized int clearPassword(int uid) {
		int res = 0;
		Logger.info(logTag, "clear password uid " + uid);
		if (isDbAvailable()) {
			ContentValues cv = new ContentValues();
			cv.put("password", "");
			res = database.update("account", cv, "uid=?", 
					new String[] {String.valueOf(uid)});
		}
		return res;
	}
	
	private ContentValues toContentValues(GTAccount account) {
		ContentValues cv = new ContentValues();
		cv.put("uid", account.id);
		cv.put("country_code", account.countryCode);
		cv.put("number", account.number);
		cv.put("password", account.password);
		cv.put("login_timestamp", account.loginTimestamp);
		cv.put("login_type", account.loginType);
		return cv;
	}
	
	/**
	 * Reads only the row the cursor currently points at, so callers must move it onto a row first;
	 * a null or closed cursor gives null.
	 */
	private GTAccount cursorToAccount(Cursor cursor) {
		GTAccount account = null;
		if (cursor != null && !cursor.isClosed()) {
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			int countryCode = cursor.getInt(cursor.getColumnIndex("country_code"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			long loginTimestamp = cursor.getLong(cursor.getColumnIndex("login_timestamp"));
			int loginType = cursor.getInt(cursor.getColumnIndex("login_type"));
			account = new GTAccount();
			account.id = uid;
			account.countryCode = countryCode;
			account.number = number;
			account.password = password;
			account.loginTimestamp = loginTimestamp;
			account.loginType = loginType;
		}
		return account;
	}
	
	/**
	 * With duplicate uids the first row the query yields wins; an empty result closes the cursor
	 * and gives null.
	 */
	public synchronized GTAccount queryByUid(int uid) {
		GTAccount account = null;
		if (isDbAvailable()) {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append("account")
			.append(" where ").append("uid").append(" =?");
			Cursor cursor = database.rawQuery(sb.toString(), new String[] {String.valueOf(uid)});
			if (cursor != null) {
				if (cursor.getCount() < 1) {
					if (!cursor.isClosed()) {
						cursor.close();
					}
					return account;
				}
				cursor.moveToNext();
				account = cursorToAccount(cursor);
				cursor.close();
			}
		}
		return account;
	}
	
	/**
	 * Sorts descending and keeps one row, so the greatest login_timestamp wins; exceptions are
	 * logged and give null, and the finally block closes the cursor on every path, the early
	 * return included.
	 */
	public synchronized GTAccount queryLatest() {
		GTAccount account = null;
		if (isDbAvailable()) {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append("account")
			.append(" order by ").append("login_timestamp")
			.append(" desc limit 1");
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sb.toString(), new String[] {});
				if (cursor != null) {
					if (cursor.getCount() < 1) {
						return account;
					}
					cursor.moveToNext();
					account = cursorToAccount(cursor);
				}
			} catch (Exception e) {
				Logger.warnIfNotNull("DB", e.toString());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return account;
	}
	
	/**
	 * Also false once the manager has closed the handle captured at construction.
	 */
	private boolean isDbAvailable() {
		boolean isAvailable = database != null && database.isOpen();
		if (!isAvailable){
			
			Logger.warnIfNotNull(logTag,"db is not available.");
		}

		return isAvailable;
	}
}
