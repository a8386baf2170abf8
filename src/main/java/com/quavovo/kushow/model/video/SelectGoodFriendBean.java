/*
 * Serializable item with an avatar, a nickname and a checked flag.
 */
package com.quavovo.kushow.model.video;

import java.io.Serializable;

public class SelectGoodFriendBean implements Serializable{

	public  String mAvatar;
	public  String mFriendNick;
	/**
	 * Boxed Boolean: the no-argument constructor leaves it null, and unboxing null throws
	 * NullPointerException.
	 */
	public Boolean mIsCheck;
	/**
	 * Set only by the second constructor; otherwise 0.
	 */
	public  int mAvatarTestUrl;
	public SelectGoodFriendBean(String avatar, String friendNick, Boolean isCheck) {
        mAvatar = avatar;
        mFriendNick = friendNick;
        mIsCheck = isCheck;
    }

	public SelectGoodFriendBean(String friendNick, Boolean isCheck, int avatarTestUrl) {
        mFriendNick = friendNick;
        mIsCheck = isCheck;
        mAvatarTestUrl = avatarTestUrl;
    }

	public SelectGoodFriendBean() {
    }

}
