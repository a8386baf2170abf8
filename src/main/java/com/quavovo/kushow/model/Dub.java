/*
 * Holds a dub's id, name, and lyric and music URLs, built from JSON where each key is optional.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Dub implements Serializable {
	public String mName;
	public String mLyricUrl;
	public String mMusicUrl;
	public int mId;
	public long mLastNotifyTime;

	public static Dub parseFromJson(JSONObject obj) {
		Dub dub = null;
		try {
			dub = new Dub();
			if (obj.has("id")) {
				dub.mId = obj.getInt("id");
			}
			if (obj.has("name")) {
				dub.mName = obj.getString("name");
			}
			if (obj.has("lyric")) {
				dub.mLyricUrl = obj.getString("lyric");
			}
			if (obj.has("music")) {
				dub.mMusicUrl= obj.getString("music");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A key of the wrong type makes the whole result null rather than a partly filled Dub,
			// so callers must check for null.
			dub = null;
		}
		return dub;
	}
}
