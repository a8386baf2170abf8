/*
 * Serves video details from three tiers: an in-memory LRU cache, the local video table, and a
 * GetVideoInfo request to the server. getVideo answers at once when a tier holds the video with
 * its user attached; otherwise it returns null and fires a request. The reply lands in onResult,
 * which caches and persists the video and notifies every registered VideoCallback. Deletion uses
 * the same request path, with the request id telling the two replies apart and the video id
 * carried as the request parameter.
 */
package com.quavovo.kushow.util;

import android.support.v4.util.LruCache;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.UserVideoDao;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoManager implements RequestSender.ResultCallback {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile VideoInfoManager instance;

    /**
     * LruCache counts entries by default, so this holds up to 1024 videos keyed by id.
     */
    private LruCache<Integer, VideoItem> videoCache = new LruCache<Integer, VideoItem>(1024);

    private ArrayList<VideoCallback> callbacks = new ArrayList<VideoCallback>();

    public static VideoInfoManager getInstance() {
        if (instance == null) {
            synchronized (VideoInfoManager.class) {
                if (instance == null) {
                    instance = new VideoInfoManager();
                }
            }
        }
        return instance;
    }

    private VideoInfoManager() {
    }

    public void addCallback(VideoCallback callback) {
        // Duplicate registrations are ignored, so each callback hears a reply once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(VideoCallback callback) {
        callbacks.remove(callback);
    }

    private VideoItem getCachedVideo(int vid) {
        return videoCache.get(vid);
    }

    private void cacheVideo(VideoItem video) {
        videoCache.put(video.getId(), video);
    }

    public void updateVideo(VideoItem item) {
        // The cache gets a clone, so later changes to the caller's item do not reach it; the
        // original is saved on a short-task executor.
        cacheVideo((VideoItem) item.clone());
        ExecutorManager.getInstance().executeShort(new SaveVideoRunnable(this, item));
    }

    public VideoItem getVideo(int vid, boolean forceRequest) {
        VideoItem video = getCachedVideo(vid);
        // An entry without mUserInfo counts as a miss. Cached with user: returned, with a request
        // only if forced. Cache miss but a database row with user: cached and returned, with a
        // request only if forced. Otherwise a request is sent, null is returned and the answer
        // arrives via onVideoInfo.
        if (video == null || video.mUserInfo == null) {
            UserVideoDao database = UserVideoDao.getInstance(HSingApplication.getInstance());
            video = database.getById(vid);
            if(video != null && video.mUserInfo != null){
                cacheVideo(video);
                if (forceRequest) {
                    requestVideo(vid);
                }
            }else{
                requestVideo(vid);
                video = null;
            }
        } else {
            if (forceRequest) {
                requestVideo(vid);
            }
        }
        return video;
    }

    private void requestVideo(int vid) {
        RequestParams params = new RequestParams();
        params.put("action", "GetVideoInfo");
        params.put("vid", vid);
        // Request id 1 and the vid as parameter let onResult route the reply and recover the id.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 1, vid);
    }

    public void deleteVideo(int vid) {
        RequestParams params = new RequestParams();
        params.put("action", "DeleteVideo");
        params.put("vid", vid);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 2, vid);
    }

    @Override
    public void onResult(int status, String responseContent, int requestId, Object requestParam) {
        switch (requestId) {
            case 1: {
                // errorCode stays -1 on a non-200 status or an unparsable body, and callbacks
                // still run with a null video.
                int errorCode = -1;
                int vid = (Integer) requestParam;
                VideoItem video = null;
                if (status == 200) {
                    try {
                        JSONObject object = new JSONObject(responseContent);
                        errorCode = ResponseParser.getErrorCode(object);
                        if (errorCode == 0) {
                            JSONObject data = ResponseParser.getResponseData(object);
                            UserInfo user = null;
                            if (data.has("user")) {
                                user = UserInfo.parseFromJson(data.getJSONObject("user"));
                                UserInfoCache.getInstance().updateUserInfo(user);
                            }

                            // With no user object the video is cached with a null mUserInfo, which
                            // getVideo then treats as a miss.
                            if(data.has("video")) {
                                video = VideoItem.parseFromJson(data.getJSONObject("video"));
                                if(video != null) {
                                    video.mUserInfo = user;
                                    updateVideo(video);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callbacks != null) {
                    for (VideoCallback callback : callbacks) {
                        callback.onVideoInfo(errorCode, vid, video, requestParam);
                    }
                }
                break;
            }
            case 2: {
                boolean res = false;
                int vid = (Integer) requestParam;
                if (status == 200) {
                    try {
                        JSONObject object = new JSONObject(responseContent);
                        // res becomes true only when the status is 200, the response reports
                        // success and response_data is true.
                        if (ResponseParser.isSuccess(object)) {
                            res = object.getBoolean("response_data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callbacks != null) {
                    for (VideoCallback callback : callbacks) {
                        callback.onVideoDeleted(res, vid);
                    }
                }
                break;
            }

        }
    }

    public interface VideoCallback {
        public void onVideoInfo(int errorCode, int vid, VideoItem video, Object requestParam);
        public void onVideoDeleted(boolean success, int vid);
    }
}
