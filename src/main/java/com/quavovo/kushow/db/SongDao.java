/*
 * Stores and reads Song rows in the "song" table of the database that RcDbHelperManager returns
 * from getPublicDatabase, through a single lazily created instance held in a static field. Songs
 * become rows through toContentValues and come back through readSong, so the two must list the
 * same columns. saveSong picks insert or update by first looking the song_id up with getSong. The
 * read methods catch every exception and return null or whatever list they had built so far
 * instead of throwing.
 */
package com.quavovo.kushow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.kushow.model.Song;

import java.util.ArrayList;

public class SongDao {

	private SQLiteDatabase database;
	/**
	 * volatile lets the double-checked lock in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile SongDao instance;
	
	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static SongDao getInstance(Context context){
		if(null == instance){
			synchronized (SongDao.class){
				if(null == instance){
					instance = new SongDao(context);
				}
			}
		}
		return instance;
	}
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private SongDao(Context context){
		database = RcDbHelperManager.getInstance(context).getPublicDatabase();
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails; it does not check for an
	 * existing song_id, which saveSong does before calling it.
	 */
	public long insertSong(Song song){
        ContentValues values = toContentValues(song);
        return database.insert("song", null, values);
    }
		
    /**
     * Returns the number of rows removed, 0 when no row has that song_id.
     */
    public int deleteSong(int songId) {
        return database.delete("song", "song_id=?", new String[] { String.valueOf(songId) });
    }
    
    /**
     * Every column is filled, song_id included; updateSong strips that key before using the
     * values.
     */
    private ContentValues toContentValues(Song song) {
        ContentValues values = new ContentValues();

        values.put("song_id", song.getSongId());
        values.put("song_name", song.getSongName());
        values.put("singer", song.getSinger());
        values.put("song_size", song.getSongSize());
        values.put("type", song.getType());
        values.put("lyric_url", song.getLyricUrl());
        values.put("song_url", song.getSongUrl());
        values.put("erlo", song.erlo);
        values.put("music_id", song.getMusicId());
        values.put("download_progress", song.getDownloadProgress());
        values.put("download_state", song.getDownloadState());
        return values;
    }

    public int updateSong(Song song) {
        int affectedRow = 0;
        if (song != null) {
            ContentValues values = toContentValues(song);
            // Keeps song_id out of the SET part, so the row is only matched by it in the where
            // clause, never rewritten.
            values.remove("song_id");
            // Returns the number of matching rows, 0 for an unknown id; a null song also yields 0.
            affectedRow = database.update("song",values,"song_id=?",new String[] { String.valueOf(song.getSongId()) });
        }
        return affectedRow;
    }
    
    public void saveSong(Song song){
    	if(null != song){
    		// getSong returns null both when no row exists and when its query throws, so a failed
    		// lookup falls through to insert.
    		if(null == getSong(song.getSongId())){
    			insertSong(song);
    		}else{
    			updateSong(song);
    		}
    	}
    }
    
    public Song getSong(int songId) {
        Song song = null;
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select * from ").append("song").append(" where ").append("song_id").append(" =?");
            cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(songId) });
            // When several rows share the song_id only the first is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                song = readSong(cursor);
                // Closed and nulled here so the finally block does not close it a second time.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // Any exception gives the same null result as a missing row.
            song = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return song;
    }
    
    /**
     * No orderBy is passed, so rows come in whatever order SQLite returns; the list is empty for
     * an empty table or an early error, and holds the rows read so far if readSong throws
     * mid-loop.
     */
    public ArrayList<Song> getAllSongs() {
        Cursor cursor = null;
        ArrayList<Song> allSongs = new ArrayList<Song>();
        Song song;
        try {
			cursor = database.query("song", null, null, null, null, null, null);
		    if (cursor != null && cursor.getCount() > 0) {
		        while (cursor.moveToNext()) {
		            song = readSong(cursor);
		            if (song != null) {
		                allSongs.add(song);
		            }
		        }
		        cursor.close();
		        cursor = null;
		    }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return allSongs;
    }

    public ArrayList<Song> getSongsDesc() {
        Cursor cursor = null;
        ArrayList<Song> songs = new ArrayList<Song>();
        Song song;
        try{
			// Sorts on the _id column descending, so the row with the highest _id is first in the
			// list.
			cursor = database.query("song", null, null, null, null, null, "_id DESC");
		    if (cursor != null && cursor.getCount() > 0) {
		        while (cursor.moveToNext()) {
		            song = readSong(cursor);
		            if (song != null) {
		                songs.add(song);
		            }
		        }
		        cursor.close();
		        cursor = null;
		    }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return songs;
    }
	/**
	 * The caller must already have moved the cursor onto a row; the only null result is for a
	 * closed cursor.
	 */
	private Song readSong(Cursor cursor) {
        if (cursor.isClosed()) {
            return null;
        }

        int songId = cursor.getInt(cursor.getColumnIndex("song_id"));
        String songName = cursor.getString(cursor.getColumnIndex("song_name"));
        String singer = cursor.getString(cursor.getColumnIndex("singer"));
        String lyricUrl = cursor.getString(cursor.getColumnIndex("lyric_url"));
        String songUrl = cursor.getString(cursor.getColumnIndex("song_url"));
        int type  =cursor.getInt(cursor.getColumnIndex("type"));
        int songSize = cursor.getInt(cursor.getColumnIndex("song_size"));
        int erlo = cursor.getInt(cursor.getColumnIndex("erlo"));
        int musicId = cursor.getInt(cursor.getColumnIndex("music_id"));
        int downloadState = cursor.getInt(cursor.getColumnIndex("download_state"));
        int downloadProgress = cursor.getInt(cursor.getColumnIndex("download_progress"));

        Song song = new Song();
        song.setSongId(songId);
        song.setSongName(songName);
        song.setSinger(singer);
        song.setType(type);
        song.setLyricUrl(lyricUrl);
        song.setSongUrl(songUrl);
        song.setSongSize(songSize);
        song.setDownloadState(downloadState);
        song.setDownloadProgress(downloadProgress);
        song.erlo = erlo;
        // A stored music_id of 0 falls back to the song_id: a row with song_id 42 and music_id 0
        // gives musicId 42, and a later save writes 42 into music_id.
        if(musicId != 0){
        	song.setMusicId(musicId);
        }else{
        	song.setMusicId(songId);
        }

        return song;
    }
}
