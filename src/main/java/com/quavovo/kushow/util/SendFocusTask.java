package com.quavovo.kushow.util;

/**
 * Defers RelationManager.sendFocus, passing the three ints in order.
 */
class SendFocusTask implements Runnable {

	final RelationManager manager;

	final int param1;

	final int param2;

	final int param3;

	SendFocusTask(RelationManager relationmanager, int i, int j, int k) {
		manager = relationmanager;
		param1 = i;
		param2 = j;
		param3 = k;
	}

	@Override
	public void run() {
		manager.sendFocus(param1, param2, param3);
	}

}
