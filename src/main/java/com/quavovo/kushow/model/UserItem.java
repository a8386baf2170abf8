/*
 * Pairs a uid with a UserInfo created empty on construction.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

public class UserItem implements Serializable{

	public UserInfo mUserInfo;
	
	public int mUid;
	
	public UserItem() {
		mUserInfo = new UserInfo();
	}
}
