/*
 * Runnable that calls RelationManager.sendFocus with the uid, eventId and viewId captured at
 * construction, on whichever thread runs it.
 */
package com.quavovo.kushow.util;

class SendFocusTask implements Runnable {

	final RelationManager manager;

	final int uid;

	final int eventId;

	final int viewId;

	SendFocusTask(RelationManager manager, int uid, int eventId, int viewId) {
		this.manager = manager;
		this.uid = uid;
		this.eventId = eventId;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		manager.sendFocus(uid, eventId, viewId);
	}

}
