/*
 * Receives raw content text; IMEventDispatcher sends it for type 202 content events.
 */
package com.quavovo.kushow.event;

public interface NoticeListener {
    public void onNotice(String content);
}
