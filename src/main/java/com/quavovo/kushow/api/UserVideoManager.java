/*
 * Loads a user's space videos from the server and from a per-user cache file, reporting both to
 * registered listeners. requestUserVideos posts GetMyVideo as request type 2 and packs the uid and
 * starting video id into a Bundle that onResult reads back. A successful first-page reply (video
 * id 0) is saved to disk as a task on the shared executor. If that first page is empty, its cache
 * file is deleted instead. loadCachedVideos queues UserVideoCacheLoader on the same executor, and
 * that loader reads the listener list directly.
 */
package com.quavovo.kushow.api;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVideoManager implements RequestSender.ResultCallback {
	private static UserVideoManager instance;
	/**
	 * Package-private so the cache loader can notify these listeners from its task.
	 */
	ArrayList<UserVideoListener> listeners;

	public static UserVideoManager getInstance() {
		if (null == instance) {
			synchronized (UserVideoManager.class) {
				if (null == instance) {
					instance = new UserVideoManager();
				}
			}
		}
		return instance;
	}

	private UserVideoManager() {
		listeners = new ArrayList<UserVideoListener>();
	}

	public void addListener(UserVideoListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(UserVideoListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 本地緩存獲取個人主頁視頻
	 * 
	 * @param type
	 */
	public void loadCachedVideos(int type, int uid) {
		// Returns at once; the cached result arrives later through onCachedVideos from the queued
		// task.
		ExecutorManager.getInstance().executeShort(new UserVideoCacheLoader(this, type, uid));
	}

	/**
	 * 根据用户id获取用户的视频
	 * 
	 * @param type
	 * @param videoId
	 * @param uid
	 */
	public void requestUserVideos(int type, int videoId, int uid) {

		RequestParams params = new RequestParams();
		Bundle extra = new Bundle();
		// videoId is the paging cursor; 0 means the first page, which is the only page that gets
		// cached.
		extra.putInt("key_info_index", videoId);
		switch (type) {
		case 2:
			// The uid is stored under key_info_filename because onResult builds the cache file
			// name from it.
			extra.putInt("key_info_filename", uid);
			params.put("action", "GetMyVideo");
			params.put("uid", String.valueOf(uid));
			params.put("videoId", String.valueOf(videoId));
			// Asks for 20 videos per page.
			params.put("qty", String.valueOf(20));
			params.put("selfUid", String.valueOf(HSingApplication.getInstance().getUid()));
			params.put("token", String.valueOf(HSingApplication.getInstance().getToken()));
			break;

		// Any other type sends a request with no parameters, and onResult ignores its reply.
		default:
			break;
		}

		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, type, extra, null, 0);
	}

	public interface UserVideoListener {

		public void onUserVideos(boolean result, int uid, ArrayList<VideoItem> videos, int type);

		public void onCachedVideos(boolean result, int uid, ArrayList<VideoItem> videos, int type);
	}

	@Override
	public void onResult(int statusCode, String response, int type, Object extra) {
		switch (type) {
		case 2:
			Bundle bundle = (Bundle) extra;
			int uid = bundle.getInt("key_info_filename");
			int videoId = bundle.getInt("key_info_index");

			String filename = "cache_file_name_user_space_video_" + uid;
			ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);

					// Listeners are notified before the cache file is written or deleted.
					if (ResponseParser.isSuccess(json)) {
						ResponseParser.parseVideoArray(ResponseParser.getResponseArray(json), videos);

						for (UserVideoListener listener : listeners) {
							listener.onUserVideos(true, uid, videos, type);
						}

						/** 當下載首頁時儲存，下滑重新整理則不儲存 **/
						if (videoId == 0) {
							if (0 != videos.size()) {
								saveCache(response, filename);
							} else {
								File f = new File(PathUtils.getDownloadCacheDir(), filename);
								if (f != null) {
									f.delete(); // 刪除向伺服器請求到的json暫存檔
								}
							}
						}
						// This return skips the failure notice below, so only a non-200 status, an
						// unsuccessful response or a parse error reaches it.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			for (UserVideoListener listener : listeners) {
				listener.onUserVideos(false, uid, null, type);
			}
			break;

		default:
			break;
		}
	}

	private void saveCache(String response, String filename) {
		// The write runs as a task on the shared executor rather than on the thread that delivered
		// the reply.
		ExecutorManager.getInstance().executeShort(new UserVideoCacheWriter(this, filename, response));
	}
}
