package com.quavovo.kushow.http;

import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.SongDao;
import com.quavovo.kushow.event.SongListener;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.util.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Process-wide entry point. getInstance creates the single instance under a class lock. It also
 * downloads ordered songs: the accompaniment to accompanyDir/<id>.hsing and the lyric to
 * accompanyDir/<id>, telling SongListeners of progress and of each song's new state.
 */
public class DownloadManager extends DownloadExecutor implements DownloadExecutor.DownloadListener {

	private static DownloadManager instance = null;
	// Song task ids lie above every other kind of task id.
	private static final long songTaskBase = 20000000000L;
	private static final long lyricTaskBase = 30000000000L;
	private final ArrayList<Song> downloadSongs = new ArrayList<Song>();
	private final ArrayList<SongListener> songListeners = new ArrayList<SongListener>();

	private DownloadManager() {
		
	}

	public static DownloadManager getInstance() {
		if (null == instance) {
			synchronized (DownloadManager.class) {
				if (null == instance) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * @param url
	 *            下载地址
	 * @param taskID
	 *            任务taskID
	 * @param fileName
	 *            文件名
	 * @param path
	 *            保存路径
	 * @param listener
	 *            回调接口
	 */
	public boolean startDownload(String url, long taskID, String fileName,
			String path, DownloadListener listener, boolean restart,
			boolean encrypted, ExecutorService executor) {

		File file = new File(path, fileName);
		// Parent directories are created first so the temp file next to the target can be opened.
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		return download(url, taskID, file, listener, restart,
				encrypted, executor);
	}

	public boolean startDownload(String url, long taskID, String fileName,
			String path, DownloadListener listener, boolean restart,
			boolean encrypted) {
		// A null executor makes the task run on the shared download executor.
		return startDownload(url, taskID, fileName, path, listener, restart,
				encrypted, null);
	}

	public void cancelDownload(long taskID) {
		cancelTask(taskID);
	}

	public void unregisterListener(DownloadListener listener) {
		removeListener(listener);
	}

	/**
	 * Marks the song as downloading, stores it in the song table and starts the lyric and the
	 * accompaniment. A song already being downloaded is not added twice.
	 */
	public void startDownload(Song song) {
		if (findSong(song.getSongId()) == null) {
			downloadSongs.add(song);
		}
		song.setDownloadState(Song.DOWNLOADING);
		SongDao.getInstance(HSingApplication.getInstance()).saveSong(song);
		if (!TextUtils.isEmpty(song.getLyricUrl())) {
			startDownload(song.getLyricUrl(), lyricTaskBase + song.getSongId(),
					String.valueOf(song.getSongId()), ApiUrls.accompanyDir, null, false, false);
		}
		startDownload(song.getSongUrl(), songTaskBase + song.getSongId(),
				song.getSongId() + ".hsing", ApiUrls.accompanyDir, this, false, false);
	}

	/**
	 * Cancels the song's downloads; its files are left to the caller.
	 */
	public void removeSong(Song song) {
		cancelTask(songTaskBase + song.getSongId());
		cancelTask(lyricTaskBase + song.getSongId());
		Song known = findSong(song.getSongId());
		if (known != null) {
			downloadSongs.remove(known);
		}
	}

	/**
	 * The songs still downloading, as a copy.
	 */
	public ArrayList<Song> getDownloadSongs() {
		return new ArrayList<Song>(downloadSongs);
	}

	public ArrayList<Song> getDownloadedSongs() {
		return getDownloadSongs();
	}

	public ArrayList<Song> getPendingSongs() {
		return getDownloadSongs();
	}

	public void addListener(SongListener listener) {
		if (listener != null && !songListeners.contains(listener)) {
			songListeners.add(listener);
		}
	}

	public void removeListener(SongListener listener) {
		songListeners.remove(listener);
	}

	private Song findSong(long songId) {
		for (Song song : downloadSongs) {
			if (song.getSongId() == songId) {
				return song;
			}
		}
		return null;
	}

	/**
	 * Accompaniment progress, passed on as a whole percent when it changes.
	 */
	@Override
	public void onProgress(long taskId, long progress, long max, String filePath) {
		Song song = findSong(taskId - songTaskBase);
		if (song != null && max > 0) {
			int percent = (int) (progress * 100 / max);
			if (percent != song.getDownloadProgress()) {
				song.setDownloadProgress(percent);
				for (SongListener listener : new ArrayList<SongListener>(songListeners)) {
					listener.onSongProgress(song.getSongId(), percent);
				}
			}
		}
	}

	/**
	 * The song leaves the download list as downloaded (state 1), or on failure as not downloaded
	 * (state 0), and the song table is updated.
	 */
	@Override
	public void onFinish(long taskId, boolean success, long fileSize, String filePath) {
		Song song = findSong(taskId - songTaskBase);
		if (song == null) {
			return;
		}
		downloadSongs.remove(song);
		song.setDownloadState(success ? Song.DOWNLOADED : Song.UNDOWNLOAD);
		song.setDownloadProgress(success ? 100 : 0);
		SongDao.getInstance(HSingApplication.getInstance()).saveSong(song);
		for (SongListener listener : new ArrayList<SongListener>(songListeners)) {
			listener.onSong(song);
		}
	}
}
