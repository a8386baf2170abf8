// Stand-in for ijkplayer's IjkMediaPlayer (not served by any registry): a player with no decoder. It reports prepared, rendering start
// and completion on the main looper; video size stays unknown (0); a local file is an empty stream that completes at once, a network or live
// stream plays on until stopped; a missing local file fails in setDataSource.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null || uri.getScheme() == null) {
            throw new IOException("no playable uri: " + uri);
        }
        if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
            throw new FileNotFoundException(uri.getPath());
        }
        this.uri = uri;
    }

    /**
     * This stub ignores the holder, so no frame ever reaches the surface, whereas ijkplayer
     * renders the decoded video onto it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        if (uri == null) {
            throw new IllegalStateException("prepareAsync without a data source");
        }
        main.post(() -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        main.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            // Here a file or content stream completes right after rendering starts, whatever its
            // length. ijkplayer plays such a stream through to its end.
            if ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(this);
                }
            }
        });
    }

    @Override
    public void stop() {
        position = getCurrentPosition();
        playing = false;
        prepared = false;
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        stop();
        uri = null;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onInfoListener = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    @Override
    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    /**
     * Width and height are a fixed 0 in this stub, where ijkplayer reports the size of the decoded
     * video.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // Nothing is buffered: no update is ever reported.
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // Errors surface in setDataSource; past it this player meets none.
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
