/*
 * Holds one region entry of a parent/child list with its selection state.
 */
package com.quavovo.kushow.model;

/**
 * 区域
 */
public class Zone {

	public String mName;
	public String mParentName;
	public int mId;
	public int mChildrenCount;
	public boolean mIsCheck; // 是否选中
	public boolean mIsParent; // 是否是父节点

}
