/*
 * Defines the shared lifecycle of a video player that draws onto a Surface and reports numeric
 * state codes to registered listeners. Subclasses supply preparing, starting, pausing, seeking and
 * teardown, while this base keeps the source, surface, prepared flag and listener list. Setting a
 * source prepares at once, and attaching a surface starts or prepares depending on the prepared
 * flag. State codes posted to the handler are passed to every listener from handleMessage.
 */
package com.quavovo.kushow.widget;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.quavovo.kushow.widget.exo.PlayerCallbacks.PlaybackListener;

import java.util.ArrayList;

public abstract class BasePlayer implements Handler.Callback, PlaybackListener {

    protected String url;
    protected String fileName;
    protected Surface surface;
    protected Handler handler;
    protected boolean autoPlay = false;
    protected boolean prepared = false;
    protected int position;
    protected ArrayList<PlaybackListener> listeners;

    public abstract void pause();

    public abstract void seekTo(int progress);

    // 清除播放器资源
    public abstract void stop();

    /**
     * Pending state messages are dropped so no listener hears from this player after release; the
     * handler must be created again by a subclass before reuse.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public abstract void prepare();

    public abstract void start();

    public abstract void releasePlayer();

    public void setSource(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
        prepare();
    }

    public abstract long getPosition();

    public abstract long getDuration();

    public void addListener(PlaybackListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Each message's what value becomes the playback state, and playWhenReady is always reported
     * as true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (listeners != null) {
            for (PlaybackListener listener : listeners)
                listener.onPlaybackStateChanged(true, msg.what);
        }
        return true;
    }

    public void attachSurface(SurfaceTexture surfaceTexture, int width, int height, boolean playWhenReady) {
        if (surface != null)
            surface.release();
        surface = new Surface(surfaceTexture);
        if (playWhenReady) {
            if (prepared)
                start();
            else
                prepare();
        }
    }

    public void detachSurface(SurfaceTexture surfaceTexture) {
        if (surface != null)
            surface.release();
        surface = null;
    }
}
