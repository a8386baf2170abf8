/*
 * Starts playback of the room stream URL returned by KRoomJNI on the host activity's video view.
 * The same activity is registered as the error and prepared listener, and playback starts only if
 * the view exists and is not already playing.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import android.net.Uri;

class PlayerStartTask implements Runnable {

    PlayerStartTask(LiveShowPlayerHandler h) {
        host = h;
    }


    @Override
    public void run() {
        synchronized (this) {
            // The isPlaying check keeps a stream that is already playing from being restarted or
            // re-pointed.
            if(host.holder.activity.videoView != null && !host.holder.activity.videoView.isPlaying()) {
                host.holder.activity.videoView.setVideoURI(Uri.parse(KRoomJNI.getUrl()));
                host.holder.activity.videoView.setOnErrorListener(host.holder.activity);
                host.holder.activity.videoView.setOnPreparedListener(host.holder.activity);
                host.holder.activity.videoView.start();
            }
        }
    }


    final LiveShowPlayerHandler host;
}
