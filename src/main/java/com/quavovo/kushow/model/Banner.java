/*
 * Holds one banner and its share settings, built from JSON by parseFromJson, which reads each key
 * only when present. The share URL is rewritten during parsing, so the result depends on the
 * logged-in user's uid at parse time.
 */
package com.quavovo.kushow.model;

import android.graphics.Bitmap;

import com.quavovo.kushow.HSingApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
	public int mId;
	public String mName;
	public String mImage;
	public String mLink;
	public int mEnd;
	public Bitmap mSharebmp;
	public String mShareTitle;
	public String mShareContent;
	public String mShareUrl;
	public String mShareImage;
	public int mShareEnable;

	public Banner() {
	}

	public Banner(int id, String name, String image, String link, int end) {
		mId = id;
		mName = name;
		mImage = image;
		mLink = link;
		mEnd = end;
	}
	
	public boolean isShareEnable() {
		// Only the value 1 enables sharing; 0, 2 or an absent enable_share key, which leaves 0, do
		// not.
		return (mShareEnable == 1);
	}

	public static Banner parseFromJson(JSONObject obj) throws JSONException {
		Banner banner = new Banner();
		if (obj.has("id")) {
			banner.mId = obj.getInt("id");
		}
		if (obj.has("name")) {
			banner.mName = obj.getString("name");
		}
		if (obj.has("image")) {
			banner.mImage = obj.getString("image");
		}
		if (obj.has("link")) {
			banner.mLink = obj.getString("link");
		}
		if (obj.has("end")) {
			banner.mEnd = obj.getInt("end");
		}
		if (obj.has("share_title")) {
			banner.mShareTitle = obj.getString("share_title");
		}
		if (obj.has("share_content")) {
			banner.mShareContent = obj.getString("share_content");
		}
		if (obj.has("share_url")) {
			banner.mShareUrl = obj.getString("share_url");
			// Every #ID# is replaced with the current uid, e.g. share?u=#ID# with uid 42 becomes
			// share?u=42; the pattern has no regex metacharacters, so replaceAll matches it
			// literally.
			if (banner.mShareUrl.contains("#ID#")) {
				banner.mShareUrl = banner.mShareUrl.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUid()));
			}
		}
		if (obj.has("share_image")) {
			banner.mShareImage = obj.getString("share_image");
		}
		if (obj.has("enable_share")) {
			banner.mShareEnable = obj.getInt("enable_share");
		}

		return banner;
	}

}
