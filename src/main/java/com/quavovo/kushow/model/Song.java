/*
 * Describes a song with its download and lyric URLs, playback settings and download progress, and
 * builds one from two JSON shapes. parseSongFromJson reads a record keyed by music_id and path and
 * marks it TYPE_OTHERS. parseToSong reads a record keyed by id and music, stores the id as both
 * SongId and the music id, and also reads artist, size and erlo. clone gives a shallow
 * field-by-field copy.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Serializable , Cloneable{

	public int erlo;
	public int volume;
	public int headset;
	public long SongTime;
	public long timestamp;
	public String playPath;

	public int SongId; // 后台的歌id
	public String SongUrl; // 下载链接
	public String lyricUrl; // 歌词链接
	private String singer;
	public String songName;
	private int type;
	/**
	 * Values for type. parseToSong never sets type, so its songs keep 0, which equals TYPE_MINE.
	 */
	public static final int TYPE_MINE = 0;
	public static final int TYPE_OTHERS = 1;
	private int DownloadState;
	/**
	 * Values for DownloadState. A new song starts at 0, which equals UNDOWNLOAD.
	 */
	public static final int DOWNLOADED = 1;
	public static final int DOWNLOADING = 2;
	public static final int UNDOWNLOAD = 0;
	private int DownloadProgress;
	private long songSize;

	
	
/**
 * Makes the copy with Object.clone, which succeeds because Song implements Cloneable. Reference
 * fields such as the URL strings are shared with the original, not copied.
 */
public Object clone() {
		
		Song copy = null;
		try {
			copy = (Song)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return copy;
	}

	public int getDownloadProgress() {
		return DownloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		DownloadProgress = downloadProgress;
	}

	public String getSongUrl() {
		return SongUrl;
	}

	public void setSongUrl(String songUrl) {
		SongUrl = songUrl;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}

	public long getSongSize() {
		return songSize;
	}

	public void setSongSize(long songSize) {
		this.songSize = songSize;
	}

	public int getDownloadState() {
		return DownloadState;
	}

	public void setDownloadState(int downloadState) {
		DownloadState = downloadState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public int getSongId() {
		return SongId;
	}

	public void setSongId(int songId) {
		SongId = songId;
	}

	private int mMusicId;

	public int getMusicId() {
		return mMusicId;
	}

	public void setMusicId(int musicId) {
		this.mMusicId = musicId;
	}

	/**
	 * Reads the music_id, path, lyric and name shape. SongId stays 0, and type is always set to
	 * TYPE_OTHERS even when every key is missing. A wrongly typed value throws a JSONException.
	 */
	public static Song parseSongFromJson(JSONObject json) throws JSONException {
		Song song = new Song();
		if (json.has("music_id")) {
			song.setMusicId(json.getInt("music_id"));
		}
		if (json.has("path")) {
			song.SongUrl = json.getString("path");
		}
		if (json.has("lyric")) {
			song.lyricUrl = json.getString("lyric");
		}
		if (json.has("name")) {
			song.songName = json.getString("name");
		}

		song.setType(TYPE_OTHERS);

		return song;
	}
	
	public static Song parseToSong(JSONObject json) throws JSONException {
		Song song = new Song();

		if (json.has("id")) {
			// Storing the same id in both places makes getSongId and getMusicId return the same
			// value for this shape.
			song.SongId = json.getInt("id");
			song.setMusicId(song.SongId);
		}
		if (json.has("music")) {
			song.SongUrl = json.getString("music");
		}
		if (json.has("lyric")) {
			song.lyricUrl = json.getString("lyric");
		}
		if (json.has("name")) {
			song.songName = json.getString("name");
		}
		if (json.has("artist")) {
			song.singer = json.getString("artist");
		}
		if (json.has("music_size")) {
			song.songSize = json.getLong("music_size");
		}
		if (json.has("erlo")) {
			song.erlo = json.getInt("erlo");
		}
		return song;
	}

}
