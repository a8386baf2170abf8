/*
 * Starts a video upload for a draft. uploadVideo records the draft in application-wide fields,
 * creates fresh start (2041) and upload (207) events, and checks the network. It then builds a
 * device-info JSON and a multipart POST with the draft's .v file and optional .cover file, and
 * sends it with UploadListener as the result callback. uploadDraftAsync runs a DraftUploadTask on
 * the long pool instead. Setup failures post the start event with netInvalid or parseError and
 * send nothing.
 */
package com.quavovo.kushow.task;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadTask {

    /**
     * Replaced on every uploadVideo call, so they describe only the latest upload.
     */
    public static ResponseEvent uploadStartEvent;
    public static ResponseEvent uploadVideoEvent;

    static long startTime = System.currentTimeMillis();
    static float progress = 0;

    public static void uploadDraftAsync(Draft draft) {
        ExecutorManager.getInstance().executeLong(new DraftUploadTask(draft));
    }

    public static void uploadVideo(Draft draft) {


        // the draft being uploaded is kept in application-wide fields, and uploadingDraftId receives
        // draftId.
        HSingApplication.draft = draft;
        HSingApplication.uploadingDraftId = draft.draftId;

        uploadStartEvent = new ResponseEvent(2041);
        uploadVideoEvent = new ResponseEvent(207);

        // Read before the connection check; a null result only leaves the network key out below.
        NetworkStatus activeNetwork = NetworkUtils.getActiveNetwork();
        if (!NetworkUtils.isNetworkConnected()) {
            uploadStartEvent.netInvalid = true;
            EventDispatcher.getInstance().post(uploadStartEvent);
            return;
        }

        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("system", "Android " + android.os.Build.VERSION.RELEASE);
            deviceInfo.put("brand", android.os.Build.BRAND);
            deviceInfo.put("model", android.os.Build.MODEL);
            deviceInfo.put("version", PackageUtil.getVersionName(HSingApplication.getInstance()));
            // the network key is left out when there is no active network. type 2 is reported as
            // mobile and any other value as wifi.
            if (activeNetwork != null) {
                deviceInfo.put("network", activeNetwork.type == 2 ? "mobile" : "wifi");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uploadStartEvent.parseError = true;
            EventDispatcher.getInstance().post(uploadStartEvent);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "UploadVideo");
        params.put("area", UserInfoCache.getInstance().getMyUserInfo().getZone());
        params.put("desc", draft.draftDesc);
        params.put("device", deviceInfo.toString());
        params.put("name", "");
        // vtype 0 sends 0 alone, vtype 1 also sends dubId as musicId, and any other vtype sends no
        // vtype field.
        if (draft.vtype == 0) {
            params.put("vtype", 0);
        } else if (draft.vtype == 1) {
            params.put("vtype", draft.vtype);
            params.put("musicId", draft.dubId);
        }
        params.put("type", "0");
        params.put("privacy", "0");

        // Both files live in the draft folder named by createTime; the video must attach, while
        // the cover is added only if it exists.
        File videoFile = new File(PathUtils.getDraftDir() + "/" + draft.createTime, draft.createTime + ".v");
        File coverFile = new File(PathUtils.getDraftDir() + "/" + draft.createTime, draft.createTime + ".cover");
        try {
            params.put("video", videoFile);
            if (coverFile.exists()) {
                params.put("coverImg", coverFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploadStartEvent.parseError = true;
            EventDispatcher.getInstance().post(uploadStartEvent);
            return;
        }

        // UploadListener is passed in the plain result-callback position, with no response
        // handler, unlike the profile and photo requests.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, new UploadListener(), 0, null, null, 60000);
    }

}
