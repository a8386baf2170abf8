package com.quavovo.kushow.callback2;

/**
 * 刷新回调
 */
public interface RefreshListener {

	/**
	 * 刷新回调
	 */
	public void onRefresh();
}
