/*
 * Declares one callback that receives a NetworkStatus value.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.util.NetworkStatus;

public interface MessageListener {
	public void onMessage(NetworkStatus key);
}
