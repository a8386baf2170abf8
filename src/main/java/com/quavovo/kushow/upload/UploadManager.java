/*
 * Uploads a recorded work's three files (merged video, original video and cover image) to object
 * storage by multipart upload, then registers the work with the app server. upload() either
 * requests upload tokens or resumes from a saved UCloud state, and every response comes back to
 * onResult, which picks the next step by request ID: tokens (1), multipart init (2), one part (3,
 * repeated), multipart finish (4), then the next file or the completion request (5). Progress
 * lives in uploadState, where stage 1 to 3 names the file being sent, and saveState persists it
 * under the cover image path after each step so getSavedPercent and later upload calls can read
 * it. A single shared instance holds all per-upload fields, and initState must reset them before
 * each upload starts.
 */
package com.quavovo.kushow.upload;

import android.os.Build;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.UserVideoDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.model.UCloud;
import com.quavovo.kushow.model.UCloudTokenBean;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.rtmplive.model.ResponseStateBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token, init, finish and completion requests pass this object as their callback, so their
 * responses arrive directly in onResult. Part uploads go through UploadCallback, which also
 * forwards transfer progress.
 */
public class UploadManager implements RequestSender.ResultCallback {
    /**
     * Created lazily by getInstance. Every field below belongs to this one instance, so only one
     * upload's state exists at a time.
     */
    private static UploadManager instance;
    /**
     * Passed only to the part PUT in uploadPart. It is the route by which byte-level progress
     * reaches handleUploadProgress.
     */
    private UploadCallback callback = new UploadCallback();
    /**
     * Both events are created anew in initState for every upload, so flags such as success,
     * netInvalid or parseError set during an earlier upload are not carried into the next one.
     */
    private EventDispatcher.ResponseEvent resultEvent, progressEvent;
    /**
     * Holds the Future of the most recent part PUT or finish POST. cancel() interrupts it, and
     * onResult drops any response while it reports cancelled.
     */
    private Future uploadTask;
    private boolean cancelled;
    /**
     * The file for the current stage. After each part its length is compared with partNum *
     * blkSize to decide whether to send the next part or finish the file.
     */
    private File currentFile;
    private String desc;
    /**
     * Key/value pairs sent with each "mv_upload" stat. Entries are overwritten for every report
     * and only cleared by initState.
     */
    private HashMap<String, String> reportParams;
    /**
     * Per-part durations as "partNumber:seconds;", for example "0:1.250;1:0.980;". It is reset
     * when part 0 of a file starts.
     */
    private String partTimings;
    /**
     * startTime marks when the current file's first part was sent and gives the fileTime stat.
     * partStartTime marks when the current part was sent.
     */
    private long startTime, partStartTime;

    /**
     * These three paths are copied into the token response's file infos, so a resumed upload can
     * reopen the files from saved state alone.
     */
    private String mergeVideoPath;
    private String originVideoPath;
    private String coverImgPath;

    /**
     * Server sequence number from the token response. It is sent back with the completion request
     * and included in every stat report.
     */
    private int seqId;
    private int chorusId;
    /**
     * Sum of the three file lengths. It is the denominator for both the progress fraction and the
     * saved percent.
     */
    private long totalSize;
    /**
     * Throttle state for progress events: the time and the fraction of the last event that was
     * posted.
     */
    private long lastProgressTime;
    private float lastPercent;
    /**
     * Persisted upload state. Its stage selects the file being sent (1 merged video, 2 original
     * video, 3 cover image) and its bean holds the per-file tokens, upload IDs, part counts and
     * ETags.
     */
    private UCloud uploadState;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and null is
     * tested again inside the lock so that only one instance is built.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    private UploadManager() {

    }

    /**
     * Must run before anything touches the events or counters of a new upload. upload() calls it
     * first, before setting resultEvent.extra on the newly created event.
     */
    private void initState() {
        reportParams = new HashMap<>();
        cancelled = false;
        uploadTask = null;
        partTimings = "";
        startTime = 0;
        partStartTime = 0;
        lastProgressTime = 0;
        lastPercent = 0;
        progressEvent = new EventDispatcher.ResponseEvent(207);
        resultEvent = new EventDispatcher.ResponseEvent(2041);
    }

    /**
     * Marks the upload as cancelled so every later response is only logged, which stops the
     * request chain. It also interrupts the in-flight part or finish request if there is one.
     */
    public void cancel(int requestID) {
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /**
     * Starts a new upload or resumes a saved one. Everything after this call happens
     * asynchronously in onResult, and the outcome is reported through resultEvent.
     */
    public void upload(Draft draft, File mergeVideoFile, File originVideoFile, File coverImgFile, String songName, int chorusId) {
        // Publishes the draft being uploaded through application-wide static fields.
        HSingApplication.draft = draft;
        HSingApplication.uploadingDraftId = draft.draftId;
        Logger.info("UploadManager", "uploadFile " + draft.draftId);
        // Resets per-upload state first, so resultEvent is the new instance when the draft is
        // attached on the next line.
        initState();
        resultEvent.extra = draft;
        NetworkStatus activeNetwork = NetworkUtils.getActiveNetwork();
        // With no connection, the result event is posted with netInvalid and no request is made.
        if (!NetworkUtils.isNetworkConnected()) {
            Logger.info("UploadManager", "network not available ");
            resultEvent.netInvalid = true;
            EventDispatcher.getInstance().post(resultEvent);
        } else {
            // Device description JSON. It is sent as the "device" parameter of the token request.
            JSONObject json = new JSONObject();
            try {
                json.put("system", "Android " + Build.VERSION.RELEASE);
                json.put("brand", Build.BRAND);
                json.put("model", Build.MODEL);
                json.put("version", PackageUtil.getVersionName(HSingApplication.getInstance()));
                if (activeNetwork != null) {
                    // The network type is omitted when no active network is reported. Type 2 is
                    // sent as mobile and anything else as wifi.
                    json.put("network", activeNetwork.type == 2 ? "mobile" : "wifi");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                resultEvent.parseError = true;
                EventDispatcher.getInstance().post(resultEvent);
                return;
            }

            // Example: 8,000,000 + 3,900,000 + 100,000 bytes gives a totalSize of 12,000,000.
            totalSize = mergeVideoFile.length() + originVideoFile.length() + coverImgFile.length();
            desc = songName;
            mergeVideoPath = mergeVideoFile.getPath();
            originVideoPath = originVideoFile.getPath();
            coverImgPath = coverImgFile.getPath();
            this.chorusId = chorusId;
            // Saved state is stored under the cover image path, the same key used by saveState and
            // removeSavedState.
            String uploadingState = PreferenceStore.getInstance().getString(coverImgFile.getPath(), null);
            // No saved entry means a fresh upload: start from a new state and request tokens.
            if (uploadingState == null) {
                Logger.info("UploadManager", "save data empty");
                uploadState = new UCloud();
                initTokens(songName, json.toString(), chorusId);
            } else {
                try {
                    uploadState = JSON.parseObject(uploadingState, UCloud.class);
                    // Tokens older than two days (172,800,000 ms after outTime) are requested
                    // again instead of being reused for resuming.
                    if (System.currentTimeMillis() - uploadState.getBean().getOutTime() > 2 * 24 * 60 * 60 * 1000) {
                        Logger.info("UploadManager", "over two days");
                        initTokens(songName, json.toString(), chorusId);
                    } else {
                        Logger.info("UploadManager", "upload continue");
                        UCloudTokenBean.FileInfo fileInfo = null;

                        // Resumes the file named by the saved stage.
                        int stage = uploadState.getStage();
                        if (stage == 1) {
                            fileInfo = uploadState.getBean().getMergeVideoFile();
                        } else if (stage == 2) {
                            fileInfo = uploadState.getBean().getOriginVideoFile();
                        } else if (stage == 3) {
                            fileInfo = uploadState.getBean().getCoverImgFile();
                        }
                        seqId = uploadState.getBean().getSeqId();
                        // A part count of 0 means no part of this file was acknowledged, so the
                        // multipart upload is started again from the init request.
                        if (fileInfo.getPartNum() == 0) {
                            initMultipartUpload(fileInfo.getInit(), fileInfo.getBucket(), fileInfo.getKey());
                        } else {
                            // currentFile must be set here, because the part handler in onResult
                            // reads its length for the end-of-file test.
                            currentFile = new File(fileInfo.getFilePath());
                            // This is the same end-of-file test used after each part. A resumed
                            // file whose parts were all sent goes straight to finishing, or at
                            // stage 3 with the cover image already finished to the completion request.
                            if (fileInfo.getPartNum() * fileInfo.getBlkSize() >= currentFile.length()) {
                                if(uploadState.getStage()==3 && fileInfo.getFinETag() != null && !fileInfo.getFinETag().equals("")){
                                    completeUpload();
                                }else {
                                    finishMultipartUpload(fileInfo.getFin(), fileInfo.getBucket(), fileInfo.getUploadId(), fileInfo.getKey(), fileInfo.geteTag());
                                }
                            } else {
                                // Continues from the saved part number with the saved upload ID
                                // and block size, so already acknowledged parts are not sent
                                // again.
                                uploadPart(fileInfo.getPartNum(), fileInfo.getFilePath(), fileInfo.getBucket(), fileInfo.getUploadId(), fileInfo.getBlkSize(), fileInfo.getPart(), fileInfo.getKey());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadState = new UCloud();
                    initTokens(songName, json.toString(), chorusId);
                }
            }
        }
    }

    /**
     * Adapter that the part PUT uses. Each callback is forwarded to the singleton, so it acts on
     * the same state as the rest of the upload.
     */
    private class UploadCallback implements RequestSender.ProgressCallback {

        @Override
        public void onStarted() {

        }

        @Override
        public void onUploadProgress(long total, long currentLen) {
            // total is not used. Only the bytes sent so far for the current part are passed on.
            UploadManager.getInstance().handleUploadProgress(total, currentLen);
        }

        @Override
        public void onResult(int statusCode, String content, int requestID, Object extra) {
            UploadManager.getInstance().onResult(statusCode, content, requestID, extra);
        }
    }

    /**
     * Turns part-level progress into an overall fraction. Example: earlier work of 2,000,000 bytes
     * plus currentLen 500,000, out of a totalSize of 10,000,000, gives 0.25. An event is posted
     * only if more than 300 ms have passed since the last one and the fraction has grown.
     */
    public void handleUploadProgress(long total, long currentLen) {
        long uploadedSize = getUploadedSize(currentLen);
        float percent = (float) uploadedSize / totalSize;
        long time = System.currentTimeMillis();
        if (time - lastProgressTime > 300 && percent > lastPercent) {
            lastProgressTime = time;
            lastPercent = percent;
            progressEvent.extraInfo = percent;
            EventDispatcher.getInstance().post(progressEvent);
        }
    }

    /**
     * Central dispatcher for every request of the upload chain. A 200 response advances the chain,
     * and any other status falls through to the failure report at the end.
     */
    @Override
    public void onResult(int statusCode, String content, int requestID, Object extra) {
        Logger.info("UploadManager", "onResult " + statusCode + " : " + content);
        // retMsg starts as the raw response body and is replaced by the server's error message
        // when the completion request reports an error code.
        int retCode = statusCode;
        String retMsg = content;
        // Any response that arrives after cancel, or while the last submitted part or finish task
        // is cancelled, is only logged.
        if (cancelled || (uploadTask != null && uploadTask.isCancelled())) {
            Logger.info("UploadManager", "onResult cancelled");
        } else {
            // Request IDs: 1 tokens, 2 multipart init, 3 one part, 4 multipart finish, 5
            // completion with the app server.
            switch (requestID) {
                case 1:
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            ResponseStateBean stateBean = JSON.parseObject(json.getString("response_status"), ResponseStateBean.class);
                            // An empty error string means success. On failure a toast is shown
                            // and the result event is posted.
                            if (stateBean.getError().equals("")) {
                                long time = System.currentTimeMillis();
                                UCloudTokenBean tokenBean = JSON.parseObject(json.getString("response_data"), UCloudTokenBean.class);
                                // outTime is compared with the current time on resume to apply the
                                // two-day limit.
                                tokenBean.setOutTime(time);
                                tokenBean.getCoverImgFile().setFilePath(coverImgPath);
                                tokenBean.getMergeVideoFile().setFilePath(mergeVideoPath);
                                tokenBean.getOriginVideoFile().setFilePath(originVideoPath);
                                uploadState.bean = tokenBean;
                                seqId = tokenBean.getSeqId();
                                // The state is saved before the first init, so an interrupted
                                // upload can resume with these tokens.
                                saveState();
                                UCloudTokenBean.FileInfo mergeVideo = tokenBean.getMergeVideoFile();
                                // Starts the chain with the merged video.
                                initMultipartUpload(mergeVideo.getInit(), mergeVideo.getBucket(), mergeVideo.getKey());
                            } else {
                                Toast.makeText(HSingApplication.getInstance(), stateBean.getError(), Toast.LENGTH_SHORT).show();
                                resultEvent.message = stateBean.getError();
                                EventDispatcher.getInstance().post(resultEvent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultEvent.parseError = true;
                            EventDispatcher.getInstance().post(resultEvent);
                        }
                    }
                    break;
                case 2:
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // optString and optInt yield "" and 0 when the response lacks these
                            // fields.
                            String uploadId = json.optString("UploadId");
                            int blkSize = json.optInt("BlkSize");
                            UCloudTokenBean.FileInfo fileInfo = null;
                            int stage = uploadState.getStage();
                            if (stage == 1) {
                                fileInfo = uploadState.getBean().getMergeVideoFile();
                            } else if (stage == 2) {
                                fileInfo = uploadState.getBean().getOriginVideoFile();
                            } else if (stage == 3) {
                                fileInfo = uploadState.getBean().getCoverImgFile();
                            }
                            // The upload ID and block size are saved before any part is sent, so a
                            // resume continues this same multipart upload.
                            fileInfo.setBlkSize(blkSize);
                            fileInfo.setUploadId(uploadId);
                            saveState();
                            currentFile = new File(fileInfo.getFilePath());
                            // A freshly started file normally has partNum 0 here, so the first
                            // block is read from offset 0.
                            uploadPart(fileInfo.getPartNum(), fileInfo.getFilePath(), fileInfo.getBucket(), uploadId, blkSize, fileInfo.getPart(), fileInfo.getKey());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultEvent.parseError = true;
                            EventDispatcher.getInstance().post(resultEvent);
                        }
                    }
                    break;
                case 3:
                    if (statusCode == 200) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // The server echoes the part number it received. The next part to send
                            // is that number plus one.
                            int partNumber = json.optInt("PartNumber");
                            partTimings += partNumber + ":" + new DecimalFormat("0.000").format((System.currentTimeMillis() - partStartTime) / 1000f) + ";";
                            int uploadPartNum = partNumber + 1;
                            UCloudTokenBean.FileInfo fileInfo = null;
                            int stage = uploadState.getStage();
                            if (stage == 1) {
                                fileInfo = uploadState.getBean().getMergeVideoFile();
                            } else if (stage == 2) {
                                fileInfo = uploadState.getBean().getOriginVideoFile();
                            } else if (stage == 3) {
                                fileInfo = uploadState.getBean().getCoverImgFile();
                            }
                            fileInfo.setPartNum(uploadPartNum);
                            // extra carries the response headers selected by the "ETag" name that
                            // uploadPart passed in. The surrounding quotes are removed.
                            Header[] headers = (Header[]) extra;
                            String etag = headers[0].getValue().replaceAll("\"", "");
                            // The part ETags are joined with commas in part order, for example
                            // "e0", then "e0,e1", and the list becomes the body of the finish
                            // request.
                            if (fileInfo.geteTag().equals("")) {
                                fileInfo.seteTag(etag);
                            } else {
                                fileInfo.seteTag(fileInfo.geteTag() + "," + etag);
                            }
                            // Example: blkSize 4,194,304 and a 10,000,000-byte file. After part 1,
                            // 2 × 4,194,304 = 8,388,608 is less than the length, so part 2 is
                            // sent. After part 2, 12,582,912 is not less than the length, so the
                            // file is finished.
                            if (uploadPartNum * fileInfo.getBlkSize() >= currentFile.length()) {
                                finishMultipartUpload(fileInfo.getFin(), fileInfo.getBucket(), fileInfo.getUploadId(), fileInfo.getKey(), fileInfo.geteTag());
                            } else {
                                // The return value is not used. The call refreshes the stored
                                // percent so the saveState below persists it.
                                getUploadedSize(0);
                                uploadPart(fileInfo.getPartNum(), fileInfo.getFilePath(), fileInfo.getBucket(), fileInfo.getUploadId(), fileInfo.getBlkSize(), fileInfo.getPart(), fileInfo.getKey());
                            }
                            // Saves the advanced part count and ETag list after the next request
                            // has been submitted.
                            saveState();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultEvent.parseError = true;
                            EventDispatcher.getInstance().post(resultEvent);
                        }
                    }
                    break;
                case 4:
                    // The finish response carries the file's final ETag in its header and FileSize
                    // in the body. If the body cannot be parsed, fileSize stays 0.
                    if (statusCode == 200) {
                        int stage = uploadState.getStage();
                        // Zero-based index of the finished file for the stat report: 0 merged
                        // video, 1 original video, 2 cover image.
                        int fileIndex = stage - 1;
                        Header[] eTagHeaders = (Header[]) extra;
                        String finalEtag = eTagHeaders[0].getValue().replaceAll("\"", "");
                        long fileSize = 0;
                        try {
                            JSONObject json = new JSONObject(content);
                            fileSize = json.getLong("FileSize");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The stage advances before getUploadedSize, so the finished file is
                        // counted by its FileSize. The state is then saved before the next file's
                        // init is sent, so a resume begins at the new file.
                        if (stage == 1) {
                            UCloudTokenBean.FileInfo fileInfo = uploadState.currFileInfo();
                            fileInfo.setFinETag(finalEtag);
                            fileInfo.setFileSize(fileSize);
                            uploadState.setStage(stage + 1);
                            getUploadedSize(0);
                            saveState();
                            UCloudTokenBean.FileInfo originVideo = uploadState.getBean().getOriginVideoFile();
                            initMultipartUpload(originVideo.getInit(), originVideo.getBucket(), originVideo.getKey());
                        } else if (stage == 2) {
                            UCloudTokenBean.FileInfo fileInfo = uploadState.currFileInfo();
                            fileInfo.setFinETag(finalEtag);
                            fileInfo.setFileSize(fileSize);
                            uploadState.setStage(stage + 1);
                            getUploadedSize(0);
                            saveState();
                            UCloudTokenBean.FileInfo coverImage = uploadState.getBean().getCoverImgFile();
                            initMultipartUpload(coverImage.getInit(), coverImage.getBucket(), coverImage.getKey());
                        }else if(stage==3){
                            UCloudTokenBean.FileInfo fileInfo = uploadState.currFileInfo();
                            fileInfo.setFinETag(finalEtag);
                            fileInfo.setFileSize(fileSize);
                            saveState();
                            // With all three files finished, the server is asked to register the
                            // work.
                            completeUpload();
                        }
                        // One success stat is sent for each finished file, with the time since
                        // that file's first part.
                        reportParams.put("seqId", String.valueOf(seqId));
                        reportParams.put("fileIndex", String.valueOf(fileIndex));
                        reportParams.put("fileSize", String.valueOf(fileSize));
                        reportParams.put("fileTime", new DecimalFormat("0.000").format((System.currentTimeMillis() - startTime) / 1000f));
                        reportParams.put("filePartInfo", partTimings);
                        reportParams.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
                        reportParams.put("retCode", "0");
                        reportParams.put("retMsg", "ok");
                        StatsReporter.reportStat("mv_upload", null, reportParams);
                    }
                    break;
                case 5:
                    if (statusCode == 200) {
                        JSONObject json;
                        int code;
                        try {
                            json = new JSONObject(content);
                            // A nonzero code is a server-side failure. Its message replaces retMsg
                            // for the event.
                            code = ResponseParser.getErrorCode(json);
                            if (code != 0) {
                                retMsg = ResponseParser.getErrorMessage(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultEvent.parseError = true;
                            EventDispatcher.getInstance().post(resultEvent);
                            return;
                        }
                        if (code != 0) {
                            resultEvent.data = code;
                            resultEvent.message = retMsg;
                            StatsReporter.reportEvent("upload_works_fail", HSingApplication.getInstance().getString(R.string.upload_fail) + code);
                            EventDispatcher.getInstance().post(resultEvent);
                            // For this code the saved state is dropped, so the next attempt
                            // requests new tokens instead of resuming.
                            if (code == 10011) {
                                removeSavedState();
                            }
                            // The return skips the success path. The non-200 block at the end does
                            // not apply, because the status was 200.
                            return;
                        }

                        try {
                            // Success: bumps the cached video count, then parses the new video and
                            // stores it locally. A parse failure here is only logged, and the
                            // upload still counts as successful.
                            JSONObject data = json.getJSONObject("response_data");
                            UserInfo myUserInfo = UserInfoCache.getInstance().getMyUserInfo();
                            myUserInfo.videoAmount++;
                            UserInfoCache.getInstance().updateUserInfo(myUserInfo);
                            VideoItem videoItem = VideoItem.parseFromJson(data);
                            resultEvent.extraObject = videoItem;
                            UserVideoDao.getInstance(HSingApplication.getInstance()).save(videoItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resultEvent.success = true;
                        EventDispatcher.getInstance().post(resultEvent);
                        // Removes the resume entry only after the success event has been posted.
                        removeSavedState();
                    }
                    break;
            }
            // Any request that returns a non-200 status ends the chain here. A stat is sent with
            // the HTTP status and the response body, and the result event is posted with
            // netInvalid.
            if (statusCode != 200) {
                reportParams.put("seqId", String.valueOf(seqId));
                reportParams.put("fileIndex", String.valueOf(uploadState.getStage() - 1));
                // No file info yet when the token request itself failed.
                UCloudTokenBean.FileInfo currFile = uploadState.currFileInfo();
                reportParams.put("fileSize", String.valueOf(currFile == null ? 0 : currFile.getFileSize()));
                reportParams.put("fileTime", new DecimalFormat("0.000").format((System.currentTimeMillis() - startTime) / 1000f));
                reportParams.put("filePartInfo", partTimings);
                reportParams.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
                reportParams.put("retCode", String.valueOf(retCode));
                reportParams.put("retMsg", retMsg);
                StatsReporter.reportStat("mv_upload", null, reportParams);
                resultEvent.netInvalid = true;
                EventDispatcher.getInstance().post(resultEvent);
            }
        }
    }

    /**
     * Request 1: asks the app server for a sequence number and for per-file bucket, key and
     * authorization values. device is the JSON string built in upload().
     */
    private void initTokens(String songName, String device, int chorusId) {
        Logger.info("UploadManager", "initTokens");
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GetMultiPartVideoToken");
        params.put("area", UserInfoCache.getInstance().getMyUserInfo().getZone());
        params.put("desc", songName);
        params.put("device", device);
        params.put("chrous_id", chorusId);
        params.put("name", "");
        params.put("vtype", 0);
        params.put("type", "1");
        params.put("privacy", "0");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 1, null);
    }

    /**
     * Request 5: sends the final ETag of all three files and the seqId, so the server can register
     * the work.
     */
    private void completeUpload() {
        Logger.info("UploadManager", "uploadFinish");
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(HSingApplication.getInstance().getUid()));
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "CompleteMultiPartVideoUpload");
        params.put("mergeVideoFileEtag", uploadState.getBean().getMergeVideoFile().getFinETag());
        params.put("originVideoFileEtag", uploadState.getBean().getOriginVideoFile().getFinETag());
        params.put("coverImgFileEtag", uploadState.getBean().getCoverImgFile().getFinETag());
        params.put("seqId", uploadState.getBean().getSeqId());
        params.put("desc", desc);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 5, null);
    }

    /**
     * Request 2: starts a multipart upload for one object with an empty POST to "?uploads". The
     * response supplies the UploadId and BlkSize. This call does not assign uploadTask.
     */
    private void initMultipartUpload(String authorization, String bucket, String key) {
        Logger.info("UploadManager", "uInitUpload");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Content-Length", "0");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        RequestSender.queueRequest("http://" + bucket + ".hk.ufileos.com/" + key + "?uploads", RequestSender.HttpMethod.POST, null, this, 2, null, null, 0, headers);
    }

    /**
     * Request 3: reads block seq of the file and PUTs it. Example: seq 2 with blkSize 4,194,304
     * starts reading at offset 8,388,608. The last block may be shorter than blkSize.
     */
    private void uploadPart(int seq, String filePath, String bucket, String uploadID, int blkSize, String authorization, String key) {
        Logger.info("UploadManager", "uUploadPart " + seq);
        // Part 0 starts a file's timing. The startTime check also covers a resume that begins
        // mid-file after initState has zeroed it.
        if (seq == 0) {
            partTimings = "";
            startTime = System.currentTimeMillis();
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        partStartTime = System.currentTimeMillis();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/octet-stream");
        String url = "http://" + bucket + ".hk.ufileos.com/" + key + "?uploadId=" + uploadID + "&partNumber=" + seq;
        RandomAccessFile raf = null;
        ByteArrayOutputStream bos = null;
        try {
            byte[] buffer = new byte[blkSize];
            raf = new RandomAccessFile(filePath, "r");
            raf.seek(seq * blkSize);
            bos = new ByteArrayOutputStream();
            // Reads at most blkSize bytes at that offset. At end of file, -1 leaves the body
            // empty.
            int len = raf.read(buffer);
            if (len != -1) {
                bos.write(buffer, 0, len);
            }
            // The request goes through UploadCallback so transfer progress reaches handleUploadProgress.
            uploadTask = RequestSender.submitTask(url, RequestSender.HttpMethod.PUT, null, bos.toByteArray(), callback, 3, "ETag", headers);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file error posts the result event with none of its outcome flags set, and no
            // further request is made.
            EventDispatcher.getInstance().post(resultEvent);
        } catch (IOException e) {
            e.printStackTrace();
            EventDispatcher.getInstance().post(resultEvent);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Request 4: completes the object by POSTing the comma-joined part ETags. The response gives
     * the final ETag header and FileSize.
     */
    private void finishMultipartUpload(String authorization, String bucket, String uploadId, String key, String etag) {
        Logger.info("UploadManager", "uFinishUpload");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "text/plain");
        uploadTask = RequestSender.submitTask("http://" + bucket + ".hk.ufileos.com/" + key + "?uploadId=" + uploadId, RequestSender.HttpMethod.POST, etag, null, this, 4, "ETag", headers);
    }

    /**
     * Bytes done = FileSize of the files finished in earlier stages + partNum × blkSize for the
     * current file + currentLen. Example: stage 2, merged FileSize 6,000,000, origin blkSize
     * 4,194,304 and partNum 1 give 10,194,304. With a totalSize of 12,000,000, the stored percent
     * is 84.
     */
    private long getUploadedSize(long currentLen) {
        int uploaded = 0;
        switch (uploadState.getStage()) {
            case 1:
                UCloudTokenBean.FileInfo mergeVideoFile = uploadState.getBean().getMergeVideoFile();
                int blkSize = mergeVideoFile.getBlkSize();
                int blkCount = mergeVideoFile.getPartNum();
                uploaded += blkCount * blkSize;
                break;
            case 2:
                uploaded += uploadState.getBean().getMergeVideoFile().getFileSize();
                UCloudTokenBean.FileInfo originVideoFile = uploadState.getBean().getOriginVideoFile();
                int originBlkSize = originVideoFile.getBlkSize();
                int originBlkCount = originVideoFile.getPartNum();
                uploaded += originBlkCount * originBlkSize;
                break;
            case 3:
                uploaded += uploadState.getBean().getMergeVideoFile().getFileSize();
                uploaded += uploadState.getBean().getOriginVideoFile().getFileSize();
                UCloudTokenBean.FileInfo coverImgFile = uploadState.getBean().getCoverImgFile();
                int coverBlkSize = coverImgFile.getBlkSize();
                int coverBlkCount = coverImgFile.getPartNum();
                uploaded += coverBlkCount * coverBlkSize;
                break;
        }
        long totalUploaded = uploaded + currentLen;
        // The stored percent is a whole number and excludes currentLen, so it counts only
        // acknowledged parts and finished files.
        int percent = (int) (uploaded * 100L / totalSize);
        uploadState.setPercent(percent);
        return totalUploaded;
    }

    /**
     * Serializes the whole state under the cover image path. The token bean must already be set,
     * because the key is read from it.
     */
    public void saveState() {
        PreferenceStore.getInstance().putString(uploadState.getBean().getCoverImgFile().getFilePath(), JSON.toJSONString(uploadState));
    }

    public void removeSavedState() {
        PreferenceStore.getInstance().remove(uploadState.getBean().getCoverImgFile().getFilePath());
    }

    /**
     * Returns the event created by the latest initState, so each upload replaces it.
     */
    public EventDispatcher.ResponseEvent getProgressEvent() {
        return progressEvent;
    }

    /**
     * 获取当前视频的已上传的百分比
     */
    public static int getSavedPercent(String filePath) {
        // The state is keyed by the cover image path, so filePath must be that path. A missing
        // entry or one that cannot be parsed gives 0.
        String uploadingState = PreferenceStore.getInstance().getString(filePath, null);
        if (uploadingState != null) {
            try {
                UCloud uCloud = JSON.parseObject(uploadingState, UCloud.class);
                return uCloud.getPercent();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
