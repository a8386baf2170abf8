/*
 * Receives the sub_type of method 1 group events from GroupChatEventDispatcher.
 */
package com.quavovo.kushow.event;

public interface GroupEventListener {
    public void onEvent(int event);
}
