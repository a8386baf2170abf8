package com.quavovo.kushow.callback2;

public interface PositionCallback {

	/**
	 * @param position
	 *            当前位置
	 * @param duration
	 *            声音的总位置
	 */
	public void onPositionChanged(int position, int duration);
	
}
