/*
 * Plain public fields for one contact entry, with three int TYPE_ constants numbered 1 to 3.
 */
package com.quavovo.kushow.model;

public class ContactsUser {
	public static final int TYPE_SECTION = 1;
	public static final int TYPE_HSING_USER = 2;
	public static final int TYPE_NOT_HSING_USER = 3;
	public String mobile;
	public String name;
	public String section;
	public UserInfo userInfo;
	public boolean isFocus;
	public int uid;
	public int type;

	
}
