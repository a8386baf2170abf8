/*
 * Callback the player thread runs when playback ends, given whether it was still running.
 */
package com.mellelio.audio;

public interface PlaybackListener {
    boolean onFinished(boolean running);
}
