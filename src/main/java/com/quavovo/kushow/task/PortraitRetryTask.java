/*
 * Runnable posted with a delay on a failed portrait load; it asks the listener to load again.
 */
package com.quavovo.kushow.task;

class PortraitRetryTask implements Runnable {

    final PortraitLoader.PortraitLoadListener listener;

    PortraitRetryTask(PortraitLoader.PortraitLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.retryLoad();
    }
}
