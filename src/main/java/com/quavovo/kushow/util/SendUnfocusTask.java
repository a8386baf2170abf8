package com.quavovo.kushow.util;

/**
 * Defers RelationManager.sendUnfocus, passing the three ints in order.
 */
class SendUnfocusTask implements Runnable {

	final RelationManager manager;

	final int param1;

	final int param2;

	final int param3;

	SendUnfocusTask(RelationManager relationmanager, int i, int j, int k) {
		manager = relationmanager;
		param1 = i;
		param2 = j;
		param3 = k;
	}

	@Override
	public void run() {
		manager.sendUnfocus(param1, param2, param3);
	}

}
