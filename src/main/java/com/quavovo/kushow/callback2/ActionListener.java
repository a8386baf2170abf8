/*
 * Callback with a single no-argument method, onActionDone.
 */
package com.quavovo.kushow.callback2;

public interface ActionListener {
	
	public void onActionDone();
}
