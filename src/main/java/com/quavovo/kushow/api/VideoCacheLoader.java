/*
 * A background task that reads the cached video list for an action key from the current user's
 * cache file and reports it to VideoManager's listeners through onCachedVideos. It runs while
 * holding the VideoManager's monitor, the same lock that addListener and removeListener take, so
 * the listener list cannot change while it is being looped over. A missing file or a parse error
 * reports false with a null list, and both calls pass 0 as start.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class VideoCacheLoader implements Runnable {
	final VideoManager owner;
	final String key;

	VideoCacheLoader(VideoManager owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void run() {
		synchronized (owner) {
			// buildUserKey appends the current uid; for example, action getFocusVideoList with uid
			// 15 reads the file getFocusVideoList_15.
			File f = new File(PathUtils.getDownloadCacheDir(), VideoManager.buildUserKey(key));
			if (null != f && f.exists()) {
				String response = PathUtils.readFile(f);
				ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
				try {
					ResponseParser.parseVideos(new JSONObject(response), videos);

					if (owner.listeners != null) {
						for (VideoManager.VideoListener listener : owner.listeners) {
							listener.onCachedVideos(true, videos, key, 0);
						}
					}
					// Returning here stops the failure notice below from also firing after a
					// success.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (owner.listeners != null) {
				for (VideoManager.VideoListener listener : owner.listeners) {
					listener.onCachedVideos(false, null, key, 0);
				}
			}
		}
	}
}
