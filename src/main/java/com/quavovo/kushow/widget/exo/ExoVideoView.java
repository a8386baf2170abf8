/*
 * Hosts video playback in a frame holding a TextureView, a progress bar, cover, play and loading
 * images, and an optional lyric view. It owns a SystemPlayer, hands it the TextureView's surface
 * as that surface appears and disappears, and listens to it so that state 4 starts a 30 ms
 * progress tick and state 5 ends the tick with the complete display. In proxy mode it registers
 * with ProxyCache, plays the proxy URL and shows cache percentage as the secondary progress. Each
 * tick reads position and duration from the player to move the time display and the highlighted
 * lyric line.
 */
package com.quavovo.kushow.widget.exo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.proxy.cache.ProgressListener;
import com.proxy.cache.ProxyCache;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.LyricObject;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.LyricParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.views.LyricDrawer;
import com.quavovo.kushow.views.LyricView;
import com.quavovo.kushow.views.ProgressLayout;
import com.quavovo.kushow.widget.BasePlayer;
import com.quavovo.kushow.widget.SystemPlayer;
import com.quavovo.kushow.widget.exo.PlayerCallbacks.PlaybackListener;

import java.io.File;
import java.util.LinkedList;

public class ExoVideoView extends FrameLayout implements Handler.Callback, TextureView.SurfaceTextureListener,
        ProgressListener, PlaybackListener {

    public int videoWidth;
    public int videoHeight;

    private TextureView textureView;
    private ProgressLayout progressLayout;
    private ImageView coverView;
    private ImageView playView;
    private ImageView loadingView;
    private TextView loadingText;
    private LyricView lyricView;

    private LyricDrawer lyricDrawer;
    private Handler progressHandler;

    private BasePlayer player;
    private boolean playWhenReady;
    private String lyricSource;
    private String videoUrl;

    public ExoVideoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Views are not looked up here; for inflated layouts onFinishInflate does it once the children
     * exist.
     */
    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    public void release() {
        // Unregisters from the cache only in the mode where setVideoSource registered.
        if (StatsReporter.isVideoPlayEnabled() && this.videoUrl != null) {
            ProxyCache.getInstance().unregister(this);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }

        releasePlayer();
    }

    public void initViews() {

        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        textureView.setKeepScreenOn(true);

        progressLayout = (ProgressLayout) findViewById(R.id.exo_video_layout_progress_layout);
        lyricView = (LyricView) findViewById(R.id.lyric_view);

        coverView = (ImageView) findViewById(R.id.exo_video_layout_cover_iv);
        playView = (ImageView) findViewById(R.id.exo_video_layout_play_iv);
        loadingView = (ImageView) findViewById(R.id.exo_video_layout_loading_iv);
        loadingText = (TextView) findViewById(R.id.exo_video_layout_loading_tv);

        progressHandler = new Handler(this);
        // The player is created together with the views, so setType, setListener and
        // setVideoSource only take effect after initViews has run.
        player = new SystemPlayer();
    }

    public void setType(int type) {
        progressLayout.setVideoType(type, player);
    }

    /**
     * Read only when the surface becomes available; true makes attachSurface start or prepare
     * playback right away.
     */
    public void setPlayWhenAvailable(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setListener(PlaybackListener listener) {
        if (player != null) {
            // This view is added before the caller's listener, so its progress handling runs first
            // for each state; repeated calls add no duplicates.
            player.addListener(this);
            player.addListener(listener);
        }
    }

    public void setVideoSource(int vid, String baseUrl, String fileName) {
        if (player != null) {
            // For example, base "base" and vid 42 give "base?vid=42"; this full form is the key
            // registered with and unregistered from ProxyCache.
            this.videoUrl = baseUrl + "?vid=" + vid;
            String url = this.videoUrl;
            if (StatsReporter.isVideoPlayEnabled()) {
                ProxyCache.getInstance().register(this, this.videoUrl);
                url = ProxyCache.getInstance().getProxyUrl(this.videoUrl);
                // A proxy URL that points at a local file means the video is already fully cached,
                // so the secondary progress is filled.
                if (url.indexOf("file://") >= 0)
                    progressLayout.setSecondProgress(100);
            }

            // Setting the source prepares the player at once, possibly before any surface exists.
            player.setSource(url, fileName);
        }
    }

    public void setLyric(String lyricSource, boolean hasLineTime) {
        this.lyricSource = lyricSource;
        if (this.lyricSource != null) {
            lyricView.setVisibility(View.VISIBLE);
            lyricDrawer = lyricView.getDrawer();
            lyricDrawer.setScrolling(false);

            // Lyrics with per-line times are parsed here into line objects at medium text size;
            // otherwise the drawer loads the raw source itself.
            if (hasLineTime) {
                LinkedList<LyricObject> lyrics = LyricParser.parseLyric(lyricSource, false, LyricDrawer.TEXT_SIZE_MEDIUM, true);
                lyricDrawer.setLyrics(lyrics);
            } else {
                lyricDrawer.loadLyrics(this.lyricSource, false);
            }
        }
    }

    public void pause() {

        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    private void releasePlayer() {

        if (player != null) {
            player.releasePlayer();
        }
    }

    public int getProgress() {
        return progressLayout.getProgress();
    }

    private void updateProgress() {
        if (player != null) {
            long position = player.getPosition();
            long duration = player.getDuration();

            // Duration reads 0 while the player is not playing, so the time display stays still
            // while paused, but the lyric line still follows the position.
            if (duration != 0) {
                progressLayout.updateTime(position, duration);
            }

            if (lyricDrawer != null) {
                lyricDrawer.findLineIndex(position);
                lyricView.invalidate();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 1: progress tick while playing
            case 1:
                updateProgress();
                if (progressHandler != null) {
                    // Each tick schedules the next, giving a refresh loop of about 30 ms that runs
                    // until state 5 removes pending ticks or release clears the handler.
                    progressHandler.sendEmptyMessageDelayed(1, 30);
                }

                break;
            // 2: playback completed
            case 2:
                progressLayout.showComplete();

                if (progressHandler != null) {
                    progressHandler.removeMessages(1);
                }

                break;
            default:

        }

        return true;
    }

    @Override
    public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
        Logger.info("TEST", "playbackState --> " + playbackState + " : " + playWhenReady);

        switch (playbackState) {
            // 4: playback started
            case 4:
                if (progressHandler != null) {
                    // Playback start begins the tick loop and draws the first position at once
                    // instead of waiting 30 ms.
                    progressHandler.sendEmptyMessageDelayed(1, 30);
                }
                updateProgress();
                break;
            // 5: playback completed
            case 5:
                if (progressHandler != null) {
                    // Completion is passed on as message 2, so the complete display and tick
                    // removal happen in handleMessage on this view's handler.
                    progressHandler.sendEmptyMessage(2);
                }
                break;
            default:

        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            // The stored playWhenReady flag goes with the surface, so setPlayWhenAvailable must be
            // called before the texture becomes available to have any effect.
            player.attachSurface(surface, width, height, this.playWhenReady);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            player.detachSurface(surface);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // has let go of its Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onCacheUpdated(File file, String url, int percent) {
        Log.i("proxycache", new StringBuilder(url).append(" : ").append(percent).toString());
        // Cache progress in percent drives the secondary progress bar.
        progressLayout.setSecondProgress(percent);
    }
}
