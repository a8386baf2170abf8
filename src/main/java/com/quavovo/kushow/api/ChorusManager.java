/*
 * Downloads a chorus as two chained downloads and reports only the video stage's progress to
 * ChorusListeners. loadChorusLyric records the VideoItem in items and starts the lyric download,
 * with this object as the download listener. When the lyric finishes successfully, onFinish looks
 * the item up again and starts the video download. Video progress is throttled and sent out as a
 * percentage, and a video finish removes the item and reports the result. removeVideo drops the
 * item and cancels both keys, so a lyric that finishes later finds no item and starts nothing.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.http.DownloadExecutor;
import com.quavovo.kushow.http.DownloadManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a chorus as a chained pair. The lyric goes under key id + 1010000 to the idol dir as
 * "<id>.l". The video then goes under id + 11000000000 to the friends video dir as "<id>.v", above
 * every lyric key whatever the id.
 */
public class ChorusManager implements DownloadExecutor.DownloadListener {

    public static interface ChorusListener {

        void onChorusProgress(int key, int progress);

        void onChorusFinished(int key, boolean success);
    }

    private static ChorusManager instance;

    /**
     * Listeners in registration order; addListener rejects null and duplicates.
     */
    private ArrayList<ChorusListener> listeners = new ArrayList<ChorusListener>();
    /**
     * Videos whose chained download is running, keyed by video id; the lyric stage's onFinish
     * needs the entry to find the video path for the second stage.
     */
    private ConcurrentHashMap<Integer, VideoItem> items = new ConcurrentHashMap<Integer, VideoItem>();

    public static ChorusManager getInstance() {
        if (instance == null) {
            synchronized (ChorusManager.class) {
                if (instance == null) {
                    instance = new ChorusManager();
                }
            }
        }
        return instance;
    }

    private ChorusManager() {

    }

    public void addListener(ChorusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChorusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void loadChorusLyric(VideoItem videoItem) {
        // Resetting the stamp lets the first progress callback of the video stage pass the 30 ms
        // throttle.
        videoItem.lastNotifyTime = 0;
        // Registered before the download starts so that onFinish can find it; for id 42 the lyric
        // key is 1010042 and the file is "42.l".
        items.put(videoItem.getId(), videoItem);
        DownloadManager.getInstance().startDownload(videoItem.getChorusLyric(),
                videoItem.getId() + 1010000, videoItem.getId() + ".l", PathUtils.getIdolDir(), this,
                false, false);
    }

    public void removeVideo(VideoItem videoItem) {
        if (videoItem != null) {
            items.remove(videoItem.getId());
            DownloadManager.getInstance().cancelDownload(videoItem.getId() + 1010000);
            // Both keys are cancelled because either stage may be the one running.
            DownloadManager.getInstance().cancelDownload(videoItem.getId() + 11000000000L);
        }
    }

    @Override
    public void onProgress(long taskId, long used, long total, String savePath) {
        if (taskId > 11000000000L) {
            int videoId = (int) (taskId - 11000000000L);
            VideoItem item = items.get(videoId);
            if (item != null) {
                long now = System.currentTimeMillis();
                // The stamp is per item, so each video is throttled on its own and callbacks
                // within 30 ms of the last one passed on are dropped.
                if (now - item.lastNotifyTime < 30) { // ignore too frequents
                    return;
                } else {
                    item.lastNotifyTime = now;
                }
                for (ChorusListener listener : listeners) {
                    // With total 0 no percentage can be formed, so no listener is told; used 512
                    // of total 2048 gives 25.
                    if (total != 0) {
                        listener.onChorusProgress(videoId, (int) (used * 100f / total));
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onFinish(long taskId, boolean success, long total, String savePath) {
        if (taskId > 11000000000L) {
            int videoId = (int) (taskId - 11000000000L);
            // The video stage is the last one, so the entry is no longer needed.
            items.remove(videoId);
            for (ChorusListener listener : listeners) {
                listener.onChorusFinished(videoId, success);
            }
        } else if (taskId > 1010000) {
            // A lyric key maps back to its id, so 1010042 gives 42.
            int videoId = (int) (taskId - 1010000);
            if (success) {
                VideoItem video = items.get(videoId);
                // Null after removeVideo has run, and then no video stage starts and no listener
                // is called.
                if (video == null) {
                    return;
                }
                DownloadManager.getInstance().startDownload(video.getPath(),
                        video.getId() + 11000000000L, String.valueOf(video.getId()) + ".v",
                        PathUtils.getFriendsVideoDir(), this, false, false);
            } else {
                // A lyric failure ends the chain; listeners get a failure for the video id without
                // a video stage.
                for (ChorusListener listener : listeners) {
                    listener.onChorusFinished(videoId, false);
                }
            }
        }
    }
}
