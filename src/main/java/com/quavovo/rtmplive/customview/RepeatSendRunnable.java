/*
 * Runnable whose only job is to call cancelSend on its RepeatSend.
 */
package com.quavovo.rtmplive.customview;

class RepeatSendRunnable implements Runnable {

    final RepeatSend send;
    RepeatSendRunnable(RepeatSend send)
    {
        this.send=send;
    }
    @Override
    public void run() {
        send.cancelSend();
    }
}
