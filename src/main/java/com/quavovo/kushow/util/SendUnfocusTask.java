/*
 * Runnable that calls RelationManager.sendUnfocus with the uid, eventId and viewId captured at
 * construction, on whichever thread runs it.
 */
package com.quavovo.kushow.util;

class SendUnfocusTask implements Runnable {

	final RelationManager manager;

	final int uid;

	final int eventId;

	final int viewId;

	SendUnfocusTask(RelationManager manager, int uid, int eventId, int viewId) {
		this.manager = manager;
		this.uid = uid;
		this.eventId = eventId;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		manager.sendUnfocus(uid, eventId, viewId);
	}

}
