/*
 * Plays video through Android's MediaPlayer, reading either a proxy URL or a cached file depending
 * on StatsReporter.isVideoPlayEnabled(). prepare builds the MediaPlayer and prepares it
 * asynchronously; onPrepared starts playback only if a surface is attached and otherwise discards
 * the player. start posts state 4, completion posts 5 and errors post 1, and the base handler
 * passes these to listeners. Teardown goes through releasePlayer, which clears the prepared flag
 * and drops the MediaPlayer.
 */
package com.quavovo.kushow.widget;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.widget.exo.PlayerCallbacks.PlaybackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SystemPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            position = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        releasePlayer();
    }

    @Override
    public void release() {
        super.release();
        releasePlayer();
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void addListener(PlaybackListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void prepare() {
        // Created lazily because release nulls it; it binds to the Looper of the thread that calls
        // prepare.
        if (handler == null) {
            handler = new Handler(this);
        }

        // The field that counts as the source follows the same mode switch as the data source
        // below: the URL in proxy mode, the file name otherwise.
        boolean hasSource = StatsReporter.isVideoPlayEnabled() ? (this.url != null) : (this.fileName != null);
        if (hasSource) {
            // Only a missing MediaPlayer is built and prepared; with an existing one the stored
            // position is reset to 0 and start is called.
            if (mediaPlayer == null) {
                prepared = false;

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);

                try {
                    if (StatsReporter.isVideoPlayEnabled()) {
                        Logger.info("proxycache", "proxyUrl is " + this.url);
                        mediaPlayer.setDataSource(this.url);
                    } else {
                        File cacheFile = new File(PathUtils.getFriendsVideoDir(), fileName);
                        mediaPlayer.setDataSource(cacheFile.getPath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MessageToast.showText(HSingApplication.getInstance(), e.toString());
                    // After a data source failure the half-built player is dropped, so a later
                    // prepare builds a new one.
                    releasePlayer();
                    return;
                }
                mediaPlayer.prepareAsync();
            } else {
                position = 0;
                start();
            }
        }
    }

    public void start() {
        // All four conditions must hold: app in foreground, prepared, player present and a surface
        // to draw on. Otherwise the call does nothing, and a later surface attach or prepare can
        // retry.
        if (HSingApplication.getInstance().isForeground() && prepared && mediaPlayer != null && surface != null) {
            // 4: playback started
            handler.sendEmptyMessage(4);
            mediaPlayer.setSurface(surface);
            mediaPlayer.start();
        }
    }

    public void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public long getPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            return mediaPlayer.getDuration();
        else
            return 0;
    }

    public void seekTo(int progress) {
        if (this.mediaPlayer != null) {
            // Progress is on a 0 to 10000 scale. The long cast avoids int overflow: a 600000 ms
            // duration at progress 5000 gives 3000000000 before dividing, then 300000 ms.
            this.mediaPlayer.seekTo((int) ((long) this.mediaPlayer.getDuration() * progress / 10000));
        }
    }

    public void detachSurface(SurfaceTexture surfaceTexture) {
        if (surface != null)
            surface.release();
        surface = null;
        pause();
    }

    public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // 5: playback completed
            case 5:
                position = 0;
                break;
            default:

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("TEST", "onCompletion " + surface);
        // The player is dropped on completion, so a replay needs a new prepare; state 5 is only
        // reported while a surface is still attached.
        releasePlayer();
        if (surface != null) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        Logger.info("TEST", "onPrepared " + surface);
        if (surface != null) {
            start();
        } else {
            // With no surface there is nowhere to render, so the prepared player is discarded; a
            // later attachSurface with playWhenReady prepares again.
            releasePlayer();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info("TEST", "onError " + what + " : " + extra);
        releasePlayer();
        // 1: playback failed
        handler.sendEmptyMessage(1);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
