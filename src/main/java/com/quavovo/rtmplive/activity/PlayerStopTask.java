/*
 * Stops the host activity's video view if it exists; it reaches the same view as PlayerStartTask
 * through LiveShowPlayerHandler.
 */
package com.quavovo.rtmplive.activity;

class PlayerStopTask implements Runnable {

    PlayerStopTask(LiveShowPlayerHandler h) {
        host = h;
    }


    @Override
    public void run() {
        if(host.holder.activity.videoView != null) {
            host.holder.activity.videoView.stop();
        }
    }


    final LiveShowPlayerHandler host;
}
