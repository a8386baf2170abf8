/*
 * Fetches dub info and the hot music list over HTTP, and runs the two-stage lyric-then-music
 * download described below. Both requests post to the index URL with their own callback object.
 * Those callbacks read the package-private listeners list directly, and the hot-list callback also
 * uses parseDubList. The download chain keeps each running dub in dubs from loadLyric until the
 * music stage ends or removeDub drops it, so onFinish can find the music URL. Music progress is
 * throttled to one callback per 30 ms for each dub.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.DownloadExecutor;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches dub info and hot lists, and downloads a dub as a chained pair: lyric first, then music.
 * Download keys encode the stage: dub id + 1010000 for the lyric, dub id + 11000000000 for the
 * music, above every lyric key whatever the id.
 */
public class DubManager implements DownloadExecutor.DownloadListener {

    private static DubManager instance;

    /**
     * Package-private so DubInfoCallback and HotMusicCallback can iterate it directly.
     */
    ArrayList<DubListener> listeners = new ArrayList<DubListener>();
    /**
     * Dubs whose chained download is running, keyed by mId.
     */
    private ConcurrentHashMap<Integer, Dub> dubs = new ConcurrentHashMap<Integer, Dub>();

    private DubManager() {
    }

    public static DubManager getInstance() {
        if (instance == null) {
            synchronized (DubManager.class) {
                if (instance == null) {
                    instance = new DubManager();
                }
            }
        }
        return instance;
    }

    public static interface DubListener {
        /**
         * Music download progress
         *
         * @param progress 0-100
         */
        void onDownloadProgress(int musicId, int progress);

        void onDownloadFinished(int musicId, boolean success);

        /**
         * Music info loaded
         */
        void onDubInfoLoaded(Dub dub);

        /**
         * Hot music list loaded
         */
        void onHotMusicLoaded(int start, ArrayList<Dub> infos);

    }

    public void addListener(DubListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DubListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void loadLyric(Dub dub) {
        // Resetting the stamp lets the first music progress callback pass the throttle.
        dub.mLastNotifyTime = 0;
        dubs.put(dub.mId, dub);
        // For mId 42 the lyric key is 1010042 and the file is "42.l" in the dub dir.
        DownloadManager.getInstance().startDownload(dub.mLyricUrl, dub.mId + 1010000, dub.mId + ".l",
                PathUtils.getDubDir(), this, false, false);
    }

    public void removeDub(Dub dub) {
        // The dub must not be null, since mId is read without a check; both keys are cancelled
        // because either stage may be running.
        dubs.remove(dub.mId);
        DownloadManager.getInstance().cancelDownload(dub.mId + 1010000);
        DownloadManager.getInstance().cancelDownload(dub.mId + 11000000000L);
    }

    public void fetchDubInfo(int id) {
        RequestParams params = new RequestParams();
        params.put("action", "GetInfoByMusicId");
        params.put("musicId", id);

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                new DubInfoCallback(this), 0, null);
    }

    /**
     * Returns sendRequest's result; listeners hear back through HotMusicCallback, which carries
     * the same start.
     */
    public boolean loadHotMusic(int start) {
        RequestParams params = new RequestParams();
        params.put("action", "HotMusic");
        // Pages are a fixed 20 entries, and start is the offset into the list.
        params.put("qty", 20);
        params.put("start", start);

        return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                new HotMusicCallback(this, start), 0, null);
    }

    /**
     * Never returns null: a missing "list" or a JSON error gives an empty or partial list, and
     * entries for which parseFromJson returns null are skipped.
     */
    ArrayList<Dub> parseDubList(String data) {
        ArrayList<Dub> infos = new ArrayList<Dub>();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONObject jsonData = ResponseParser.getResponseData(jsonObj);
            if (jsonData.has("list")) {
                JSONArray jsonArray = jsonData.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Dub info = Dub.parseFromJson(jsonArray.getJSONObject(i));
                    if (info != null) {
                        infos.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    @Override
    public void onProgress(long taskId, long used, long total, String savePath) {
        // Keys above 11000000000 belong to the music stage; 11000000042 maps back to dub 42.
        if (taskId > 11000000000L) {
            int dubId = (int) (taskId - 11000000000L);
            Dub dub = dubs.get(dubId);
            if (dub != null) {
                long now = System.currentTimeMillis();
                // Callbacks within 30 ms of the last one passed on for this dub are dropped.
                if (now - dub.mLastNotifyTime < 30) { // ignore too frequents
                    return;
                } else {
                    dub.mLastNotifyTime = now;
                }
                for (DubListener listener : listeners) {
                    // With total 0 no percentage can be formed, so no listener is told; 300 of
                    // 1200 gives 25.
                    if (total != 0) {
                        listener.onDownloadProgress(dubId, (int) (used * 100f / total));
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
            int dubId = (int) (taskId - 11000000000L);
            // The music stage is the last one, so the dub leaves the map.
            dubs.remove(dubId);
            for (DubListener listener : listeners) {
                listener.onDownloadFinished(dubId, success);
            }
        } else if (taskId > 1010000) {
            // A lyric key maps back to the dub, so 1010042 gives 42.
            int dubId = (int) (taskId - 1010000);
            if (success) {
                Dub dub = dubs.get(dubId);
                // Null after removeDub has run, and then no music stage starts.
                if (dub == null) {
                    return;
                }
                // The music goes to the same dub dir under the bare id with no extension, so 42 is
                // saved as "42".
                DownloadManager.getInstance().startDownload(dub.mMusicUrl, dub.mId + 11000000000L,
                        String.valueOf(dub.mId), PathUtils.getDubDir(), this, false, false);
            } else {
                // A lyric failure ends the chain, and listeners get a failure for the dub id.
                for (DubListener listener : listeners) {
                    listener.onDownloadFinished(dubId, false);
                }
            }
        }
    }
}
