package com.quavovo.kushow.util;

/**
 * Sends a follow off the calling thread; the answer comes back as the event eventId.
 */
class FocusRequestTask implements Runnable {
    final RelationManager manager;
    private final int uid;
    private final int eventId;
    private final int viewId;

    FocusRequestTask(RelationManager manager, int uid, int eventId, int viewId) {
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
