/*
 * Sends four video-like requests and routes their replies. The four actions are GetPraiseRank,
 * CheckPraise, Praise and DeleteLike, with request ids 1 to 4, and the request id picks the
 * listener method. Each request carries a Bundle that comes back as extra, with the video id and a
 * caller flag passed through unchanged so callers can match replies. A successful praise also
 * sends a chat notice to the video's owner, at most once per video per day, tracked in
 * AppPreferences. Non-200 replies and JSON errors notify no listener.
 */
package com.quavovo.kushow.api;

import JNI.pack.IMInterface;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseManager implements RequestSender.ResultCallback {

    public static interface PraiseListener {
        void onPraised(boolean success, int vid, int flag);

        void onPraiseRankLoaded(boolean success, int vid, ArrayList<FriendsSongLikeItem> list,
                                int start);

        void onLikeChecked(boolean success, int vid, boolean like, int flag);

        void onLikeDeleted(boolean success, int vid, int flag);
    }

    private static PraiseManager instance;

    /**
     * Application context, used for the praise string resources.
     */
    private Context context = HSingApplication.getInstance();
    private ArrayList<PraiseListener> listeners = new ArrayList<PraiseListener>();

    public static PraiseManager getInstance() {
        if (instance == null) {
            synchronized (PraiseManager.class) {
                if (instance == null) {
                    instance = new PraiseManager();
                }
            }
        }
        return instance;
    }

    private PraiseManager() {

    }

    public void addListener(PraiseListener listener) {
        // Duplicates are rejected, but null is not.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PraiseListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onResult(int statusCode, String result, int requestId, Object extra) {
        if (statusCode == 200) {
            // Every request from this class passes a Bundle; vid and flag fall back to 0 when
            // absent, and rank requests set no flag.
            Bundle bundle = (Bundle) extra;
            try {
                JSONObject jsonObj = new JSONObject(result);
                boolean success = ResponseParser.isSuccess(jsonObj);
                int vid = bundle.getInt("extra_video_id", 0);
                int flag = bundle.getInt("extra_flag", 0);
                switch (requestId) {
                    case 1:
                        // start echoes the offset the rank request was sent with.
                        int start = bundle.getInt("extra_index", 0);
                        ArrayList<FriendsSongLikeItem> list = null;
                        // list stays null on an unsuccessful reply; a bad response_data throws and
                        // is caught below, so then no listener is told.
                        if (success) {
                            list = new ArrayList<FriendsSongLikeItem>();
                            JSONArray array = jsonObj.getJSONArray("response_data");
                            int len = array.length();
                            for (int i = 0; i < len; ++i) {
                                FriendsSongLikeItem item = FriendsSongLikeItem
                                        .parseFriendsSongGoodItemFromJson(array.getJSONObject(i));
                                list.add(item);
                            }
                        }
                        for (PraiseListener listener : listeners) {
                            listener.onPraiseRankLoaded(success, vid, list, start);
                        }
                        break;

                    case 2:
                        boolean like = false;
                        // like stays false when the reply has no response_data.
                        if (success && jsonObj.has("response_data")) {
                            like = jsonObj.getBoolean("response_data");
                        }
                        for (PraiseListener listener : listeners) {
                            listener.onLikeChecked(success, vid, like, flag);
                        }
                        break;

                    case 3:
                        if (success) {
                            // The notice is sent before listeners hear of the praise.
                            sendPraiseNotice(bundle, vid);
                        }
                        for (PraiseListener listener : listeners) {
                            listener.onPraised(success, vid, flag);
                        }
                        break;

                    case 4:
                        for (PraiseListener listener : listeners) {
                            listener.onLikeDeleted(success, vid, flag);
                        }
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendPraiseNotice(Bundle bundle, int vid) {
        // With vid 103 the stored " 1034 " does not contain " 103 ", so praising 1034 cannot hide
        // 103.
        String svid = " " + vid + " "; // Split '103' AND '1034'
        String liked = "";

        // On a new day, or on first use with the default 0, both keys are cleared and today is
        // stamped; liked stays "" so the list restarts with this video.
        if (!TimeFormatter.isToday(AppPreferences.getInstance().getLong("key_last_day",
                0))) {
            AppPreferences.getInstance().putString("key_focused_uid", "");
            AppPreferences.getInstance().putString("key_liked_sid", "");
            AppPreferences.getInstance().putLong("key_last_day", System.currentTimeMillis());
        } else {
            liked = AppPreferences.getInstance().getString("key_liked_sid", "");
            // Already noticed today, so no second message is sent.
            if (liked.indexOf(svid) >= 0) {
                return;
            }
        }
        // Recorded before sending, so " 103 " then " 1034 " gives " 103  1034 "; the video counts
        // as noticed even when the owner is the current user.
        AppPreferences.getInstance().putString("key_liked_sid", liked + svid);

        // send chat for praising my video
        int uid = bundle.getInt("extra_video_uid", 0);
        // No notice for praising one's own video; the owner uid is 0 when the bundle lacks it.
        if (uid != HSingApplication.getInstance().getUid()) {
            String nick = UserInfoCache.getInstance().getMyUserInfo().nick;
            String body = nick + context.getString(R.string.praise_your_work);
            try {
                JSONObject extend = new JSONObject();

                String videoDesc = bundle.getString("extra_video_desc");
                String videoImage = bundle.getString("extra_video_cover_img");

                extend.put("name", UserInfoCache.getInstance().getMyUserInfo().nick);
                extend.put("body", context.getString(R.string.praise_your_work));
                extend.put("desc", videoDesc);
                extend.put("cover_img", videoImage);
                extend.put("video_id", vid);
                extend.put("subtype", "praise");
                IMInterface.talkto(uid, 103, body, extend.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other requests, the bundle also carries the desc, cover image and owner uid that
     * sendPraiseNotice needs.
     */
    public boolean praise(VideoItem item, int flag) {
        RequestParams params = new RequestParams();
        params.put("action", "Praise");
        params.put("vid", String.valueOf(item.getId()));

        Bundle bundle = new Bundle();
        bundle.putInt("extra_video_id", item.getId());
        bundle.putString("extra_video_desc", item.getDesc());
        bundle.putString("extra_video_cover_img", item.getCover_img());
        bundle.putInt("extra_video_uid", item.getUid());
        bundle.putInt("extra_flag", flag);

        // Returns sendRequest's result; the reply comes back as request id 3.
        return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                this, 3, bundle, null, 0);
    }

    /**
     * Only id and flag go in the bundle, since deleting a like sends no notice.
     */
    public boolean deleteLike(VideoItem item, int flag) {
        RequestParams params = new RequestParams();
        params.put("action", "DeleteLike");
        params.put("vid", String.valueOf(item.getId()));

        Bundle bundle = new Bundle();
        bundle.putInt("extra_video_id", item.getId());
        bundle.putInt("extra_flag", flag);

        return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                this, 4, bundle, null, 0);
    }

    public boolean checkPraise(VideoItem item, int flag) {
        RequestParams params = new RequestParams();
        params.put("action", "CheckPraise");
        params.put("vid", String.valueOf(item.getId()));

        Bundle bundle = new Bundle();
        bundle.putInt("extra_video_id", item.getId());
        bundle.putInt("extra_flag", flag);

        return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                this, 2, bundle, null, 0);
    }

    /**
     * start and qty are sent as strings, and start comes back through extra_index so listeners
     * know where the page begins.
     */
    public boolean loadPraiseRank(VideoItem item, int start, int qty) {
        RequestParams params = new RequestParams();
        params.put("action", "GetPraiseRank");
        params.put("vid", String.valueOf(item.getId()));
        params.put("start", String.valueOf(start));
        params.put("qty", String.valueOf(qty));

        Bundle bundle = new Bundle();
        bundle.putInt("extra_video_id", item.getId());
        bundle.putInt("extra_index", start);

        return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
                this, 1, bundle, null, 0);
    }
}
