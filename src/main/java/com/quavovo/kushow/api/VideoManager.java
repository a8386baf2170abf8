/*
 * Fetches video lists from the server by action and request type, caches first pages per user, and
 * reports results to registered listeners. requestVideoList and requestMusicVideos put the start
 * index, the action and, for some types, a cache file name into a Bundle that onResult reads back.
 * onResult switches on the same type: 2 and 6 cache the list and track the newest followed video,
 * 7 fills recommendations, and 8 to 11 only notify. loadCachedList reads the cache on the shared
 * executor while holding this object's lock. Failed sends and failed replies reach listeners as
 * onVideos or onRecommended with false and a null list.
 */
package com.quavovo.kushow.api;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 視頻相關資料管理
 * 
 */
public class VideoManager implements RequestSender.ResultCallback {
	/**
	 * Package-private so VideoCacheLoader can loop over it; this object's monitor guards it in
	 * addListener, removeListener and the loader.
	 */
	ArrayList<VideoListener> listeners;
	private static VideoManager instance;

	public static VideoManager getInstance() {
		if (null == instance) {
			synchronized (VideoManager.class) {
				if (null == instance) {
					instance = new VideoManager();
				}
			}
		}
		return instance;
	}

	private VideoManager() {
		listeners = new ArrayList<VideoManager.VideoListener>();
	}

	/**
	 * Adds videolistener
	 * 
	 * @param listener
	 */
	public synchronized void addListener(VideoListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes videolistener
	 * 
	 * @param listener
	 */
	public synchronized void removeListener(VideoListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Callback interface video listener.
	 * 
	 */
	public interface VideoListener {

		/**
		 * Called when finished getting video list
		 * 
		 * @param result
		 * @param videos
		 * @param action
		 * @param start
		 */
		public void onVideos(boolean result, ArrayList<VideoItem> videos, String action, int start);

		/**
		 * Called after finished getting recommended people list
		 * 
		 * @param result
		 * @param videos
		 * @param action
		 * @param start
		 */
		public void onRecommended(boolean result, ArrayList<VideoItem> videos, String action, int start);

		/**
		 * Called after finished getting cached video list.
		 * 
		 * @param result
		 * @param videos
		 */
		public void onCachedVideos(boolean result, ArrayList<VideoItem> videos, String action, int start);
	}

	/**
	 * Build file name associated with user ID
	 * 
	 * @param action
	 * @return file name
	 */
	public static String buildUserKey(String action) {
		// Falls back to uid 0 when no user info is cached, because the NullPointerException is
		// caught; for example, action hot with no user gives hot_0.
		int uid = 0;
		try {
			uid = UserInfoCache.getInstance().getMyUserInfo().uid;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return action + "_" + uid;
	}

	/**
	 * Request recommended persons.
	 */
	public void requestRecommendedPersons() {
		RequestParams params = new RequestParams();
		params.put("action", "RecommendPerson");

		// Type 7 replies go to onRecommended with a null action and start 0.
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 7, null);
	}

	/**
	 * Load cached list.
	 * 
	 * @param action
	 *            cached key
	 */
	public void loadCachedList(String action) {
		ExecutorManager.getInstance().executeShort(new VideoCacheLoader(this, action));
	}

	/**
	 * Request video list by action
	 * 
	 * @param type
	 *            request type
	 * @param start
	 *            starting index, video id or music id
	 * @param action
	 *            action string
	 */
	public void requestVideoList(int type, int start, String action) {
		// Type 0 sends nothing and notifies no listener.
		if (type == 0) {
			return;
		}

		RequestParams params = new RequestParams();
		Bundle extra = new Bundle();
		extra.putInt("key_info_index", start);
		// The key is built now, from the uid at request time, and onResult reads it back to name
		// the cache file.
		extra.putString("key_info_file", buildUserKey(action));

		switch (type) {
		case 2:
			params.put("action", action);
			// Types 2 and 6 fetch 20 per page; type 2 pages by start index, and type 6 sends start
			// as the video id.
			params.put("qty", 20);
			params.put("start", start);
			extra.putString("key_info_action", action);
			break;

		case 6:
			params.put("action", action);
			params.put("qty", 20);
			params.put("vid", start);
			extra.putString("key_info_action", action);
			break;

		case 8:
			// Types 8 and 9 send fixed actions with start as the music id, while the caller's
			// action still travels in the Bundle for the listeners.
			params.put("action", "GetNewByMusicId");
			params.put("musicId", start);
			extra.putString("key_info_action", action);
			break;
		case 9:
			params.put("action", "GetHotByMusicId");
			params.put("musicId", start);
			extra.putString("key_info_action", action);
			break;
		}

		// If the send is refused at once, no reply will come back, so listeners get the failure
		// here.
		if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, type, extra)) {
			if (listeners != null) {
				for (VideoListener listener : listeners) {
					listener.onVideos(false, null, action, start);
				}
			}
		}
	}

	/**
	 * Request mv list by action
	 * 
	 * @param type
	 * @param musicId
	 * @param action
	 * @param start
	 */
	public void requestMusicVideos(int type, int musicId, String action, int start) {
		if (type == 0) {
			return;
		}

		// No cache file name is stored for these types, so type 10 and 11 replies are never
		// cached.
		Bundle extra = new Bundle();
		extra.putInt("key_info_index", start);

		RequestParams params = new RequestParams();
		switch (type) {
		case 10:
			params.put("action", "idol.getNewMV");
			// musicId is sent as chorus_vid, and start pages the list 20 videos at a time.
			params.put("chorus_vid", musicId);
			params.put("length", 20);
			params.put("start", start);
			params.put("version", 10);
			params.put("platform", 1);
			extra.putString("key_info_action", action);
			break;

		case 11:
			params.put("action", "idol.getHotMV");
			params.put("chorus_vid", musicId);
			params.put("length", 20);
			params.put("start", start);
			params.put("version", 10);
			params.put("platform", 1);
			extra.putString("key_info_action", action);
			break;
		}

		if (!RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, type, extra)) {
			if (listeners != null) {
				for (VideoListener listener : listeners) {
					listener.onVideos(false, null, action, start);
				}
			}
		}
	}

	private void saveCache(String response, String filename) {
		ExecutorManager.getInstance().executeShort(new VideoCacheWriter(this, filename, response));
	}

	/**
	 * delete the json tmp file
	 */
	public void deleteCache(String filename) {
		// onResult calls this when a first page comes back empty, so the loader will not find an
		// older list under that key.
		File f = new File(PathUtils.getDownloadCacheDir(), filename);
		if (f != null) {
			f.delete(); // 刪除向伺服器請求到的json暫存檔
		}
	}

	//////////////////////////////////////////////////////////////////
	// 下載完成回調一併檢查關注更新與儲存快取
	//////////////////////////////////////////////////////////////////
	@Override
	public void onResult(int statusCode, String response, int type, Object extra) {
		switch (type) {
		case 2:
		case 6:
			// Types 2 and 6 share this handling, and it is the only branch that saves a cache
			// file.
			Bundle bundle = (Bundle) extra;
			String action = bundle.getString("key_info_action");
			// Built from the uid at request time, so the reply is filed under the user who asked
			// for it.
			String filename = bundle.getString("key_info_file");
			int start = bundle.getInt("key_info_index");

			ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);
					if (ResponseParser.isSuccess(json)) {
						ResponseParser.parseVideos(json, videos);

						if (listeners != null) {
							for (VideoListener listener : listeners) {
								listener.onVideos(true, videos, action, start);
							}
						}

						/** 當下載首頁時儲存，下滑重新整理則不儲存 **/
						if (start == 0) {
							// An empty first page deletes the cache file instead of saving it.
							if (videos.size() != 0) {
								saveCache(response, filename);
								// Only for getFocusVideoList, the first video's creation time is
								// compared with the stored value. For example, stored 1000 and new
								// 1200 stores 1200 and posts event 9502 with extraInfo true. The
								// stored value defaults to 0, so the first non-empty page with a
								// positive time posts the event.
								if ("getFocusVideoList".equals(action)) {
									long newestVideoTime = videos.get(0).getCreateAt();
									long storedNewestTime = AppPreferences.getInstance().getLong("my_new_focus_video_id", 0L);
									if (newestVideoTime > storedNewestTime) {
										AppPreferences.getInstance().putLong("my_new_focus_video_id", newestVideoTime);
										EventDispatcher.ResponseEvent ev = new EventDispatcher.ResponseEvent(9502);
										ev.extraInfo = true;
										EventDispatcher.getInstance().post(ev);
									}
								}

							} else {
								deleteCache(filename);
							}
						}
						// This return skips the failure notice below after a successful reply.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (listeners != null) {
				for (VideoListener listener : listeners) {
					listener.onVideos(false, null, action, start);
				}
			}
			break;

		case 7:
			// Recommendations carry no Bundle, so extra is not read here.
			videos = new ArrayList<VideoItem>();
			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);
					if (ResponseParser.isSuccess(json)) {
						ResponseParser.parseVideos(json, videos);
						if (listeners != null) {
							for (VideoListener listener : listeners) {
								listener.onRecommended(true, videos, null, 0);
							}
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (listeners != null) {
				for (VideoListener listener : listeners) {
					listener.onRecommended(false, null, null, 0);
				}
			}
			break;

		case 8:
		case 9:
		case 10:
		case 11:
			// Types 8 to 11 only notify listeners; no cache is written or deleted for them.
			bundle = (Bundle) extra;
			start = bundle.getInt("key_info_index");
			action = bundle.getString("key_info_action");
			videos = new ArrayList<VideoItem>();
			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);
					if (ResponseParser.isSuccess(json)) {
						ResponseParser.parseVideos(json, videos);
						if (listeners != null) {
							for (VideoListener listener : listeners) {
								listener.onVideos(true, videos, action, start);
							}
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (listeners != null) {
				for (VideoListener listener : listeners) {
					listener.onVideos(false, null, action, start);
				}
			}
			break;
		}
	}

}
