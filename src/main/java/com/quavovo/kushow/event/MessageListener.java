package com.quavovo.kushow.event;

import com.quavovo.kushow.util.PositionKey;

public interface MessageListener {
	public void onMessage(PositionKey key);
}
