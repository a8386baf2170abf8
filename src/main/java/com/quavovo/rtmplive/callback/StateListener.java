/*
 * Callback that receives the new boolean state each time it changes.
 */
package com.quavovo.rtmplive.callback;

public interface StateListener {
	void onStateChanged(boolean newState);
}
