/*
 * Receives method 11 group events: the reason, or -1, and the event's JSON text.
 */
package com.quavovo.kushow.event;

public interface GroupRawEventListener {
    public void onRawEvent(int reason, String event);
}
