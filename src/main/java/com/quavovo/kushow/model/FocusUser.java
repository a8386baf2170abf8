/*
 * Adds follow flags to UserItem; isCheck starts true, the other two false.
 */
package com.quavovo.kushow.model;

public class FocusUser extends UserItem {
	public boolean isFocus;
	public boolean isCheck = true;
	public boolean isEachFocus;		// 是否相互關注
}
