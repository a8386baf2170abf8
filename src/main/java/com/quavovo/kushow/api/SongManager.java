/*
 * Supplies song lists to listeners from three sources: the server's hot-song list, a keyword
 * search on the server, and a local copy of the hot list. Each network request carries a request
 * type (1 for hot songs, 2 for search) and an extra value that onResult hands back. onResult casts
 * that extra to Integer or Long according to the type. The first successful hot-list reply in the
 * process is written to the song_list cache file, and loadLocalSongs reads that file on the
 * calling thread. Each parsed song is marked downloaded when its accompaniment file exists.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.model.Song;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲相關資料管理
 * 
 */
public class SongManager implements RequestSender.ResultCallback {
	private static final String TAG = "SongManager";
	private ArrayList<SongListener> listeners;
	private static SongManager instance;
	/**
	 * This static flag lets only the first successful hot-list reply in the process write the
	 * song_list cache. It is cleared after that reply even if the list was empty and nothing was
	 * written.
	 */
	private static boolean shouldSaveCache = true;

	/*
	 * 取得SongManager
	 */
	public static SongManager getInstance() {
		if (null == instance) {
			synchronized (SongManager.class) {
				if (null == instance) {
					instance = new SongManager();
				}
			}
		}

		return instance;
	}

	private SongManager() {
		listeners = new ArrayList<SongManager.SongListener>();
	}

	/**
	 * 事件監聽者
	 *
	 */
	public interface SongListener {

		/**
		 * 取得本機歌曲結果
		 */
		public void onLocalSongs(boolean result, ArrayList<Song> songs, long extra);

		/**
		 * 取得熱門歌曲結果
		 */
		public void onHotMusic(boolean result, ArrayList<Song> songs, int start);

		/**
		 * 搜尋歌曲結果
		 */
		public void onSearchResult(boolean result, ArrayList<Song> songs, long extra);
	}

	/**
	 * 加入監聽者
	 * 
	 * @param listener
	 *            要加入的監聽者
	 */
	public void addListener(SongListener listener) {
		// Duplicate registrations are ignored, so a listener gets one callback per result.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 移除監聽者
	 * 
	 * @param listener
	 *            要移除的監聽者
	 */
	public void removeListener(SongListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 傳送取得熱門歌曲請求
	 * 
	 * @param start
	 * @param length
	 * @param extra
	 */
	public boolean requestHotMusic(int start, int length, long extra) {
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("length", length);
		params.put("action", "liveMusic.getHotMusic");

		// The start index is passed as the callback extra instead of the extra argument, and
		// onResult casts it back to Integer for onHotMusic.
		return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 1, start);
	}

	/**
	 * 讀取本機歌曲
	 * 
	 * @param extra
	 */
	public boolean loadLocalSongs(long extra) {
		// Stays false when the cache file is missing, cannot be parsed, or holds an empty array;
		// listeners are still called, with an empty list.
		boolean result = false;

		File cache = new File(PathUtils.getDownloadCacheDir(), "song_list");
		ArrayList<Song> songs = new ArrayList<Song>();
		if (cache.exists()) {

			try {
				JSONArray array = new JSONArray(PathUtils.readFile(cache));

				if ((null != array) && (array.length() > 0)) {
					int length = array.length();

					for (int i = 0; i < length; i++) {
						// Set inside the loop, so result means at least one entry was reached. If
						// a later entry fails to parse, the catch skips the rest, result stays
						// true, and the songs read so far are delivered.
						result = true;
						Song song = Song.parseToSong(array.getJSONObject(i));

						// A song counts as downloaded when accompanyDir + songId + ".hsing"
						// exists; for example, id 42 checks accompanyDir + "42.hsing".
						File accompany = new File(ApiUrls.accompanyDir + song.getSongId() + ".hsing");
						if (accompany.exists()) {
							song.setDownloadState(Song.DOWNLOADED);
						}

						songs.add(song);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (SongListener listener : listeners) {
			listener.onLocalSongs(result, songs, extra);
		}

		return result;
	}

	/**
	 * 搜尋歌曲
	 * 
	 * @param startPage
	 * @param name
	 * @param extra
	 */
	public boolean searchMusic(int startPage, String name, long extra) {
		int length = 20;

		RequestParams params = new RequestParams();
		params.put("action", "liveMusic.searchMusic");
		params.put("query", name);
		// startPage is a page number with 20 songs per page, so page 2 requests start 40.
		params.put("start", startPage * length);
		params.put("length", length);

		// Type 2 makes onResult cast the extra back to Long for onSearchResult.
		return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 2, extra);
	}

	@Override
	public void onResult(int statusCode, String response, int requestType, Object extra) {
		// Non-200 replies reach no listener; unparsable bodies are reported as failures.
		if (statusCode == 200) {
			try {
				JSONObject json = new JSONObject(response);
				// When isSuccess is false, no list is read and listeners get false with an empty
				// list.
				boolean result = ResponseParser.isSuccess(json);

				switch (requestType) {
				case 1:
					ArrayList<Song> hotSongs = new ArrayList<Song>();
					if (result) {
						// getJSONObject and getJSONArray throw when the keys are absent; that
						// lands in the catch below, which reports a failure.
						JSONArray array = json.getJSONObject("response_data").getJSONArray("list");
						String cache = array.toString();

						/* 歌曲快取：只有一個檔案 */
						if (shouldSaveCache) {
							Logger.info(TAG, "保存緩存");

							// An empty list is not written, so any earlier cache file stays as it
							// was.
							if ((null != array) && (array.length() > 0)) {
								PathUtils.writeTextLine(new File(PathUtils.getDownloadCacheDir(), "song_list"), cache, false);
							}

							shouldSaveCache = false;
						}

						int length = array.length();
						for (int i = 0; i < length; i++) {
							Song song = Song.parseToSong(array.getJSONObject(i));

							File accompany = new File(ApiUrls.accompanyDir + song.getSongId() + ".hsing");
							if (accompany.exists()) {
								song.setDownloadState(Song.DOWNLOADED);
							}

							hotSongs.add(song);
						}
					}

					for (SongListener listener : listeners) {
						// extra holds the Integer start from requestHotMusic.
						listener.onHotMusic(result, hotSongs, (Integer) extra);
					}
					break;

				case 2:
					ArrayList<Song> searchResult = new ArrayList<Song>();
					if (result) {
						JSONArray array = json.getJSONObject("response_data").getJSONArray("list");
						String response_data = array.toString();
						int length = array.length();

						for (int i = 0; i < length; i++) {
							Song song = Song.parseToSong(array.getJSONObject(i));

							File accompany = new File(ApiUrls.accompanyDir + song.getSongId() + ".hsing");
							if (accompany.exists()) {
								song.setDownloadState(Song.DOWNLOADED);
							}

							searchResult.add(song);
						}
					}

					for (SongListener listener : listeners) {
						listener.onSearchResult(result, searchResult, (Long) extra);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();

				// On a parse error, each listener gets one failure call that matches the request
				// type; other types get no call.
				for (SongListener listener : listeners) {
					if (requestType == 1) {
						listener.onHotMusic(false, new ArrayList<Song>(), (Integer) extra);
					} else if (requestType == 2) {
						listener.onSearchResult(false, new ArrayList<Song>(), (Long) extra);
					}
				}
			}
		}
	}
}
