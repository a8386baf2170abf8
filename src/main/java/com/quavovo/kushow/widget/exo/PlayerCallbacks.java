/*
 * Groups the listener through which players report numeric playback state codes.
 */
package com.quavovo.kushow.widget.exo;

public class PlayerCallbacks {

    public interface PlaybackListener {
        void onPlaybackStateChanged(boolean playWhenReady, int playbackState);
    }
}
