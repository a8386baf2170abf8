package com.quavovo.kushow.model;

import org.json.JSONObject;

public class FriendsSongLikeItem extends FocusUser {

	/** Set from RelationManager when the list is shown: the user follows me. */
	public boolean isFan;

	/**
	 * Sets only mUserInfo. The follow flags keep their defaults, with isCheck true.
	 */
	public static FriendsSongLikeItem parseFriendsSongGoodItemFromJson(JSONObject json) {
		FriendsSongLikeItem item = new FriendsSongLikeItem();
		item.mUserInfo = UserInfo.parseFromJson(json);
		return item;
	}

}
