/*
 * Builds a comment with its sender and receiver from JSON: comment fields come from a nested
 * comment object, and both users are parsed by UserInfo from top-level keys.
 */
package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongCommentItem {
	
	public int mId;
	public String mContent;		
	public long mCreateAt;
	public UserInfo mSender;
	public UserInfo mReceiver;
	
	public static FriendsSongCommentItem parseFriendsSongCommentItemFromJson(JSONObject obj) throws JSONException {
		FriendsSongCommentItem item = new FriendsSongCommentItem();
		if (obj.has("comment")) {
			JSONObject comment = obj.getJSONObject("comment");
			if (comment.has("id")) {
				item.mId = comment.getInt("id");
			}
			if (comment.has("content")) {
				item.mContent = comment.getString("content");
			}
			if (comment.has("createAt")) {
				// The value is multiplied by 1000, so 1700000 becomes 1700000000; getLong keeps
				// the product in long range.
				item.mCreateAt = comment.getLong("createAt") * 1000;
			}
		}
		if (obj.has("sender")) {
			item.mSender = UserInfo.parseFromJson(obj.getJSONObject("sender"));
		}
		if (obj.has("receiver")) {		
			item.mReceiver = UserInfo.parseFromJson(obj.getJSONObject("receiver"));
		}
		return item;
	}
}
