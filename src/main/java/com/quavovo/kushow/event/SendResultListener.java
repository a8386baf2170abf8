/*
 * Receives send outcomes; group results from GroupChatEventDispatcher carry errno -1.
 */
package com.quavovo.kushow.event;

public interface SendResultListener {
    public void onSendResult(boolean success, long messageId, int errno);
}
