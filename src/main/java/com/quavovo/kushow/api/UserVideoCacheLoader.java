/*
 * A background task that reads a user's cached space-video reply from disk and reports it to
 * UserVideoManager's listeners through onCachedVideos. Only type 1 maps to a file, named after the
 * uid, which is the same name UserVideoManager writes after a first-page reply. Any other type, a
 * missing file, or a parse error reports false with a null list.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class UserVideoCacheLoader implements Runnable {
	final UserVideoManager owner;
	final int type;
	final int uid;

	UserVideoCacheLoader(UserVideoManager mgr, int type, int uid) {
		this.owner = mgr;
		this.type = type;
		this.uid = uid;
	}

	@Override
	public void run() {
		File f = null;
		switch (type) {
		case 1:
			f = new File(PathUtils.getDownloadCacheDir(), "cache_file_name_user_space_video_" + uid);
			break;

		}
		if (null != f && f.exists()) {
			String response = PathUtils.readFile(f);
			ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
			try {
				// The file holds the whole server reply, so the array is pulled out the same way
				// as from a live response.
				ResponseParser.parseVideoArray(ResponseParser.getResponseArray(new JSONObject(response)), videos);

				if (owner.listeners != null) {
					for (UserVideoManager.UserVideoListener listener : owner.listeners) {
						listener.onCachedVideos(true, uid, videos, type);
					}
				}
				// Returning here stops the failure notice below from also firing after a success.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (owner.listeners != null) {
			for (UserVideoManager.UserVideoListener listener : owner.listeners) {
				listener.onCachedVideos(false, uid, null, type);
			}
		}

	}

}
