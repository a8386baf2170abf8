/*
 * Owns the app's two SQLite databases: a shared one in hsing.db and a per-user one named after the
 * logged-in uid, each opened lazily through its own SQLiteOpenHelper subclass at schema version 9.
 * getPublicDatabase and getLoginedDatabase open a database on first use and return the cached
 * handle afterwards; DAO singletons such as AccountDbHelper fetch their handle from here. Closing
 * follows a set order: the DAO singletons tied to a database are reset first, then the handle and
 * its helper are closed and the field nulled, so the next getter call reopens it. hasColumn lets
 * the upgrade steps add a column only when it is absent.
 */
package com.quavovo.kushow.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.Logger;
import com.quavovo.rtmplive.dao.ShowerInfoDao;

public class RcDbHelperManager {
	
	/**
	 * Holds the application context, so this long-lived singleton does not keep a shorter-lived
	 * context alive.
	 */
	private Context context = null;
	public static RcDbHelperManager instance = null;
	
	private RcDbHelperManager(Context c) {
		context = c.getApplicationContext();
	}
	
	public static RcDbHelperManager getInstance(Context c) {
		if (instance == null) {
			synchronized (RcDbHelperManager.class) {
				if (instance == null) {
					instance = new RcDbHelperManager(c);
				}
			}
		}
		return instance;
	}
	
	public void release() {
		instance = null;
	}
	
	// database
	private SQLiteDatabase writableDb = null;
	/**
	 * Stays null when no uid is set or the uid no longer matches the application's, so
	 * getLoginedDatabase can return null.
	 */
	private SQLiteDatabase loginedDb = null;
	private PublicOpenHelper publicHelper = null;
	private LoginedOpenHelper loginedHelper = null;
	
	private class PublicOpenHelper extends SQLiteOpenHelper {

		public PublicOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS account(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid INTEGER,"
					+ "login_type INTEGER,"
					+ "country_code INTEGER,"
					+ "number VARCHAR(100),"
					+ "password VARCHAR(500),"
					+ "login_timestamp VARCHAR(100))");
			db.execSQL("CREATE TABLE IF NOT EXISTS user_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid INTEGER,"
					+ "mobile VARCHAR(100),"
					+ "sex INTEGER," 
					+ "nick VARCHAR(100)," 
					+ "sign VARCHAR(300)," 
					+ "birthday VARCHAR(100)," 
					+ "country VARCHAR(100)," 
					+ "zone VARCHAR(100),"
					+ "singerTitle VARCHAR(100),"
					+ "singerTitleLv INTEGER,"
					+ "singerLv INTEGER,"
					+ "richLv INTEGER,"
					+ "headImg VARCHAR(300),"
					+ "fansNum INTEGER,"
					+ "singerExp INTEGER,"
					+ "flowerCount INTEGER,"
					+ "charm_value INTEGER,"
					+ "recent_medals TEXT,"
					+ "music_amount INTEGER,"
					+ "modify VARCHAR(100))");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS user_video(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "id INTEGER,"
					+ "path VARCHAR,"
					+ "song_name VARCHAR,"
					+ "desc VARCHAR,"
					+ "uid INTEGER,"
					+ "createAt VARCHAR,"
					+ "listenCount INTEGER,"
					+ "giftCount INTEGER,"
					+ "commentCount INTEGER,"
					+ "praiseCount INTEGER,"
					+ "coins_count INTEGER,"
					+ "flowers_count INTEGER,"
					+ "device_info TEXT,"
					+ "cover_img TEXT,"
					+ "liked INTEGER, "
					+ "type INTEGER,"
					+ "dub_id INTEGER, "
					+ "dub_name TEXT,"
					+ "lyric_url TEXT "
					+ ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS shower_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uid INTEGER,"
					+ "level INTEGER,"
					+ "score INTEGER,"
					+ "current_level_score INTEGER,"
					+ "next_level INTEGER,"
					+ "next_level_score INTEGER,"
					+ "isAnchor INTEGER,"
					+ "totalTicketCount INTEGER,"
					+ "modify VARCHAR(100))");
			
			db.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON shower_info(uid)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON user_info(uid)");
			
			// A fresh database replays every upgrade step from version 1, so new installs reach
			// the same schema as upgraded ones: the song table is created, dropped and recreated,
			// and the identity, identity_icon and tag columns are added to user_info.
			onUpgrade(db, 1, 9);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info("RcDbHelperManager", "public onUpgrade  old " + oldVersion + " , new "  +newVersion);
			// Cases fall through, so starting at oldVersion runs that step and every one below it;
			// for example 3 creates song, 4 drops and recreates it, and 5 adds the user_info
			// columns. Old versions 6 to 8 match no case and leave the schema unchanged.
			switch(oldVersion) {
			case 1:
			case 2:
				db.execSQL("CREATE TABLE IF NOT EXISTS shower_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "uid INTEGER,"
						+ "level INTEGER,"
						+ "score INTEGER,"
						+ "current_level_score INTEGER,"
						+ "next_level INTEGER,"
						+ "next_level_score INTEGER,"
						+ "isAnchor INTEGER,"
						+ "totalTicketCount INTEGER,"
						+ "modify VARCHAR(100))");
				
				db.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON shower_info(uid)");
			case 3:
				db.execSQL("CREATE TABLE IF NOT EXISTS song(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "song_id INTEGER,"
						+ "song_size INTEGER,"
						+ "song_name VARCHAR(100),"
						+ "lyric_url VARCHAR(100),"
						+ "song_url VARCHAR(100),"
						+ "type INTEGER,"
						+ "singer VARCHAR(100),"
						+ "erlo INTEGER,"
						+ "music_id INTEGER,"
						+ "download_progress INTEGER,"
						+ "download_state INTEGER)");
			case 4:
				// Has no IF EXISTS, so this step depends on song already existing, which the
				// version 3 step ensures when entered from below.
				db.execSQL("DROP TABLE song");
				db.execSQL("CREATE TABLE IF NOT EXISTS song(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "song_id INTEGER,"
						+ "song_size INTEGER,"
						+ "song_name VARCHAR(100),"
						+ "lyric_url VARCHAR(100),"
						+ "song_url VARCHAR(100),"
						+ "type INTEGER,"
						+ "singer VARCHAR(100),"
						+ "erlo INTEGER,"
						+ "music_id INTEGER,"
						+ "download_progress INTEGER,"
						+ "download_state INTEGER)");
			case 5:
				if (!hasColumn(db, "user_info", "identity")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN identity INTEGER");
				}
				if (!hasColumn(db, "user_info", "identity_icon")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN identity_icon TEXT");
				}
				if (!hasColumn(db, "user_info", "tag")) {
					db.execSQL("ALTER TABLE user_info ADD COLUMN tag TEXT");
				}
			}
		}

		/**
		 * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade; the
		 * schema is left as it is.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	private class LoginedOpenHelper extends SQLiteOpenHelper {

		public LoginedOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS message("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "group_id INTEGER," 
					+ "opposite_id INTEGER," 
					+ "speak_id INTEGER," 
					+ "speak_name VARCHAR(150)," 
					+ "type INTEGER," 
					+ "status INTEGER," 
					+ " INTEGER,"
					+ "body VARCHAR(1000),"
					+ "filetag VARCHAR(50)," 
					+ "duration INTEGER," 
					+ "size INTEGER," 
					+ "read INTEGER," 
					+ "error_code INTEGER," 
					+ "timestamp VARCHAR(50)," 
					+ "deprecated INTEGER," 
					+ "info INTEGER)");
			
			db.execSQL("CREATE TABLE  IF NOT EXISTS notices ( " +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"type INTEGER, " +
						"subtype INTEGER, " +
						"name TEXT, " +
						"uid INTEGER, " +
						"timestamp TEXT," +
						"is_read INTEGER," +
						"body TEXT," +
						"video_id INTEGER, " +
						"cover_img TEXT, " +
						"desc TEXT, " +
						"gift TEXT, " +
						"comment TEXT, " +
						"answer TEXT, " +
						"answer_id INTEGER," +
						"answer_uid INTEGER" +
						")");
			
			db.execSQL("CREATE TABLE  IF NOT EXISTS session ( " +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"type INTEGER, " +
						"name TEXT, " +
						"uid INTEGER, " +
						"timestamp TEXT," +
						"body TEXT," +
						"sperk_uid INTEGER," +
						"unread_count INTEGER," +
						"is_hi INTEGER" +
						")");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS local_video(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"desc TEXT," +
					"create_time INTEGER," +
					"modify_time INTEGER," +
					"cover TEXT," +
					"type INTEGER," +
					"music_id INTEGER," +
					"music_name TEXT," +
					"upload_progress INTEGER" +
					")");
			
			// Replays all upgrade steps: MY_TRANSACTION and the mp3_id, effect_id, effect_type and
			// new_type columns are added, while music_name and upload_progress already exist from
			// the create statement and are skipped by hasColumn.
			onUpgrade(db, 1, 9);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info("RcDbHelperManager", "logined onUpgrade  old " + oldVersion + " , new "  +newVersion);
			// Fall-through again. From version 1 or 2, every later step runs. Versions 3 to 5
			// join at the version 2 step, whose column adds are guarded.
			switch(oldVersion) {
			case 1:
				db.execSQL(" CREATE TABLE IF NOT EXISTS MY_TRANSACTION(_ID INTEGER PRIMARY KEY AUTOINCREMENT,TRANSACTION_ID TEXT, PRODUCT_ID TEXT,"
						+ " SIGNATURE_DATA TEXT, SIGNATURE TEXT, COMPLETE_STATUS TEXT, TRADE_ID TEXT, PURCHASE_TIME TEXT)");
			case 2:
			case 3:
			case 4:
			case 5:
				if (!hasColumn(db, "local_video", "mp3_id")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN mp3_id INTEGER");
				}
				if (!hasColumn(db, "local_video", "effect_id")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN effect_id INTEGER");
				}
				if (!hasColumn(db, "local_video", "effect_type")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN effect_type INTEGER");
				}
			case 6:
				if (!hasColumn(db, "local_video", "music_name")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN music_name TEXT");
				}
			case 7:
				if (!hasColumn(db, "local_video", "new_type")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN new_type INTEGER");
				}
			case 8: 
				if (!hasColumn(db, "local_video", "upload_progress")) {
					db.execSQL("ALTER TABLE local_video ADD COLUMN upload_progress INTEGER");
				}
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	/**
	 * Creating the helper does not open the file; getWritableDatabase does, running onCreate or
	 * onUpgrade as needed to reach version 9.
	 */
	private void openPublicDb() {
		Logger.info("RcDbHelperManager", "DATABASE_NAME=hsing.db,DATABASE_VERSION=9");
		publicHelper = new PublicOpenHelper(context, "hsing.db", null, 9);
		writableDb = publicHelper.getWritableDatabase();
	}
	
	private void openLoginedDb(int uid) {
		Logger.info("RcDbHelperManager", "open logined db, uid " + uid);
		// Uid 0 counts as no logged-in user: nothing is opened and loginedDb stays null.
		if (uid == 0) {
			Logger.error("RcDbHelperManager", "uid is 0, can not open logined database.");
			return;
		}
		// Each user gets a separate file, e.g. uid 1234 opens 1234.db.
		String dbName= uid + ".db";
		Logger.info("RcDbHelperManager", "DATABASE_NAME=" + dbName + ",DATABASE_VERSION=9");
		loginedHelper = new LoginedOpenHelper(context, dbName, null, 9);
		SQLiteDatabase sdb = loginedHelper.getWritableDatabase();
		int appUid = HSingApplication.getInstance().getUid();
		// The application's uid is read again after opening; if it changed in between, the
		// just-opened handle is closed and not cached, leaving loginedDb null while loginedHelper
		// is kept.
		if (uid == appUid) {
			loginedDb = sdb;
		} else {
			Logger.debug("RcDbHelperManager", "uid " + uid + " is not equals with appuid " + appUid + ", logined db would be empty.");
			if (sdb != null) {
				sdb.close();
			}
		}
	}
	
	/**
	 * 释放所有缓存
	 */
	public void closeAll() {
		// Public caches and database go first, then the per-user ones, and release last drops this
		// singleton so the next getInstance builds a new manager.
		closePublicDbAndCaches();
		closeHelperCaches();
		release();
	}
	
	/**
	 * 释放用户相关缓存
	 */
	private void closePublicDbAndCaches() {
		// Caches are reset while the handle is still open, then the handle is closed.
		resetPublicDbCaches();
		closePublicDb();
	}

	/**
	 * 释放某些Dao中缓存
	 */
	public void closeHelperCaches() {
		// Called on its own, it drops only the per-user DAO caches and handle and leaves the
		// public database open.
		resetLoginedDbCaches();
		closeLoginedDb();
	}

	/**
	 * Acts only when a handle is cached; nulling writableDb lets getPublicDatabase reopen later.
	 * Errors while closing are logged and swallowed.
	 */
	private void closePublicDb() {
		if (writableDb != null) {
			try {
				writableDb.close();
				writableDb = null;
				publicHelper.close();
			} catch (Exception e) {
				Logger.error("RcDbHelperManager", "Exception when closing db");
				e.printStackTrace();
			}
		}
	}
	
	public void closeLoginedDb() {
		if (loginedDb != null) {
			Logger.debug("RcDbHelperManager", "close logined db.");
			try {
				loginedDb.close();
				loginedDb = null;
				loginedHelper.close();
			} catch (Exception e) {
				Logger.error("RcDbHelperManager", "Exception when closing MY db");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * AccountDbHelper.release only drops its singleton, so its next getInstance captures the
	 * database that getPublicDatabase reopens.
	 */
	private void resetPublicDbCaches(){
		AccountDbHelper.getInstance(context).release();
		UserInfoDao.getInstance(context).clearInstance();
		ShowerInfoDao.getInstance(context).release();
		UserVideoDao.getInstance(context).release();
	}
	
	private void resetLoginedDbCaches(){
		IMMessageDao.getInstance(context).reset();
		MessageStore.getInstance(context).release();
		ChatSessionDb.getInstance(context).release();
		DraftDao.getInstance(context).reset();
		TransactionDao.getInstance(context).clearInstance();
	}
	
	/**
	 * The unlocked test serves the common case, and the re-test under the lock keeps two threads
	 * from both opening the database; both getters share the class lock.
	 */
	public SQLiteDatabase getPublicDatabase() {
		if (writableDb == null) {
			synchronized (RcDbHelperManager.class) {
				if (writableDb == null) {
					openPublicDb();
				}
			}
		}
		return writableDb;
	}

	/**
	 * Always opens for the application's current uid; while that yields nothing (uid 0 or a
	 * changed uid) each call tries again and returns null.
	 */
	public SQLiteDatabase getLoginedDatabase() {
		if (loginedDb == null) {
			synchronized (RcDbHelperManager.class) {
				if (loginedDb == null) {
					openLoginedDb(HSingApplication.getInstance().getUid());
				}
			}
		}
		return loginedDb;
	}
	
	/**
	 * 数据库是否已存在某一列
	 */
	public boolean hasColumn(SQLiteDatabase db, String tableName, String col) {
		boolean hasField = false;
		Cursor cur = null;
		try {
			cur = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (cur != null) {
				while (cur.moveToNext()) {
					String field = cur.getString(cur.getColumnIndex("name"));
					if (col.equals(field)) {
						hasField = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return hasField;
	}
}
