package com.quavovo.kushow.util;

/**
 * Sends an unfollow off the calling thread; the answer comes back as the event eventId.
 */
class UnfocusRequestTask implements Runnable {
    final RelationManager manager;
    private final int uid;
    private final int eventId;
    private final int viewId;

    UnfocusRequestTask(RelationManager manager, int uid, int eventId, int viewId) {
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
