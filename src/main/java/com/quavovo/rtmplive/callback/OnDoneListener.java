/*
 * Callback interface with no arguments; implementers receive a single onDone notification.
 */
package com.quavovo.rtmplive.callback;

/*
 * 用于目标执行完成回调
 * */
public interface OnDoneListener {
	void onDone();
}
