/*
 * Drives the app-update flow for an Activity: version check, confirmation dialog, APK download
 * with progress, then install and app exit. checkUpdateAsync fetches the version JSON on a worker
 * thread. The response handler posts event 4001, and the download handler posts 4002 for progress
 * and 4003 on completion; all three come back through onEvent, since this object registers for
 * those ids. applyVersionInfo either shows the update dialog or reports no update, and the dialog
 * listeners then start the download, ignore the version or quit. The dialogs are built once in the
 * constructor and cleared by release, so nothing should show a dialog after release.
 */
package com.quavovo.kushow.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.HttpHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.ProgressDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements EventDispatcher.EventCallback
{
    public static class VersionInfo
    {
        public int versionCode = 0;
        public String versionName = null;
        public String updateMessage = null;
        public String url;
        public boolean forcible;
    }

    private Activity activity;
    private ConfirmDialog updateDialog;
    private ProgressDialog progressDialog;
    private ConfirmDialog failDialog;

    // -1: idle, 0: update dialog, 1: downloading, 2: download failed
    int state = -1;
    private String updateMessage;
    private String downloadUrl;
    /**
     * When false, the state still advances but no dialog appears, which gives a silent check.
     */
    private boolean showDialogs = true;
    /**
     * Package-visible so the listeners can read it: when true, declining or postponing quits the
     * app.
     */
    boolean forcible = false;
    int latestVersionCode;
    /**
     * Last percentage from a 4002 event, redrawn each time the progress dialog is shown.
     */
    private int downloadProgress = 0;
    /**
     * Read by UpdateQuitListener: only when true does a decline store latestVersionCode as
     * ignored. A successful fetch and checkUpdate set it true; a failed fetch sets it false, even
     * though the saved copy is then shown.
     */
    boolean fromServer = false;
    /**
     * When true, a version the user ignored is not offered again; setAutoUpdate(false) makes a
     * check offer it anyway. checkUpdateAsync puts it back to true.
     */
    private boolean autoUpdate = true;
    private boolean checkFailed = false;

    public UpdateManager(final Activity activity)
    {
        this.activity = activity;
        createUpdateDialog();
        createProgressDialog();
        createFailDialog();
        // Registers for the fetch result (4001), download progress (4002) and download completion
        // (4003); release unregisters.
        EventDispatcher.getInstance().register(this, new int[]{4001, 4002, 4003});
    }

    public void release()
    {
        EventDispatcher.getInstance().unregister(this);
        if (null != updateDialog)
        {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (null != progressDialog)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null != failDialog)
        {
            failDialog.dismiss();
            failDialog = null;
        }

        activity = null;
    }

    private void createUpdateDialog()
    {
        updateDialog = new ConfirmDialog(activity);
        updateDialog.setPositiveButton(activity.getString(R.string.update_at_once), new UpdateNowListener(this));
        updateDialog.setNegativeButton(activity.getString(R.string.update_quit), new UpdateQuitListener(this));
        updateDialog.setTitle(activity.getString(R.string.update_app));
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
    }

    private void createProgressDialog()
    {
        progressDialog = new ProgressDialog(activity, R.style.myProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void createFailDialog()
    {
        failDialog = new ConfirmDialog(activity);
        failDialog.setTitle(activity.getString(R.string.tip));
        failDialog.setContent(activity.getString(R.string.update_fail));
        failDialog.setNegativeButton(activity.getString(R.string.next_update), new UpdateNextListener(this));
        failDialog.setPositiveButton(activity.getString(R.string.try_again_downlaod), new RetryDownloadListener(this));
        failDialog.setCancelable(false);
        failDialog.setCanceledOnTouchOutside(false);
    }

    private void showUpdateDialog()
    {
        // The state changes even when dialogs are suppressed, so checkUpdate's idle test sees a
        // pending prompt.
        state = 0;
        if (showDialogs)
        {
            updateDialog.setContent(updateMessage);
            updateDialog.show();

            updateDialog.getContentView().setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    final void showProgressDialog()
    {
        state = 1;
        if (showDialogs)
        {
            progressDialog.show();
            // A max of 100 matches the whole-percent values that ApkDownloadHandler posts.
            progressDialog.getProgressBar().setMax(100);
            progressDialog.getProgressBar().setProgress(downloadProgress);
            progressDialog.setMessage(activity.getString(R.string.loading_tips) + " " + downloadProgress + "%");
        }
    }

    private void showFailDialog()
    {
        state = 2;
        if (showDialogs)
        {
            failDialog.show();
        }
    }

    /**
     * Synchronous check against the saved version JSON only, with no network. It returns true
     * exactly when the update-dialog path is taken; when the manager is not idle (state -1) it
     * does nothing and returns false.
     */
    public boolean checkUpdate(boolean showDialogs)
    {
        boolean hasNew = false;
        if (state == -1)
        {
            this.showDialogs = showDialogs;
            fromServer = true;
            hasNew = applyVersionInfo(null);
        }
        return hasNew;
    }

    /**
     * Resets the per-check flags and hands the network fetch to a long-task worker; the result
     * arrives later in onEvent as event 4001. Unlike checkUpdate, it does not test the state
     * first.
     */
    public void checkUpdateAsync(boolean showDialogs)
    {
        this.showDialogs = showDialogs;
        fromServer = false;
        autoUpdate = true;
        checkFailed = false;
        ExecutorManager.getInstance().executeLong(new CheckUpdateRunnable(this, showDialogs));
    }

    final void fetchUpdateInfo(boolean showDialogs)
    {
        ResponseEvent event = new ResponseEvent(4001);
        event.success = false;
        event.data = showDialogs;
        HttpHelper.get(ApiUrls.versionUrl, null, new UpdateInfoResponseHandler(this, event));
    }

    /**
     * Builds VersionInfo from the server JSON; missing keys keep the defaults (code 0, null
     * strings, not forcible). A special-version entry matching the installed build wins: its URL
     * is used, the update is forced, and url and forcibleVersion are never read. Otherwise the
     * update is forced when the installed code is below forcibleVersion, e.g. installed 40 with
     * forcibleVersion 42.
     */
    static VersionInfo parseVersionInfo(JSONObject json)
            throws JSONException
    {
        VersionInfo info = new VersionInfo();

        if (json.has("versionCode"))
        {
            info.versionCode = json.getInt("versionCode");
        }
        if (json.has("versionName"))
        {
            info.versionName = json.getString("versionName");
        }
        if (json.has("updateMessage"))
        {
            String msg = json.getString("updateMessage");
            // The update message arrives Base64-encoded and is decoded into a String with the
            // platform default charset.
            info.updateMessage = new String(Base64.decode(msg, Base64.DEFAULT));
        }

        int currentVersion = PackageUtil.getVersionCode(HSingApplication.getInstance());
        if (json.has("specialVersions"))
        {
            String url = findSpecialVersionUrl(currentVersion, json.getString("specialVersions"));
            // No match, or a matching entry without a url (empty string), falls through to the
            // normal path.
            if (!TextUtils.isEmpty(url))
            {
                info.url = url;
                info.forcible = true;
                return info;
            }
        }

        if (json.has("url"))
        {
            info.url = json.getString("url");
        }

        if (json.has("forcibleVersion"))
        {
            int forcibleVersion = json.getInt("forcibleVersion");
            if (currentVersion < forcibleVersion)
            {
                info.forcible = true;
            }
            else
            {
                info.forcible = false;
            }
        }
        return info;
    }

    /**
     * Scans a JSON array of version/url objects for the first entry whose version equals the
     * installed code. It returns null when the installed code is 0, the text is empty, nothing
     * matches or the text is not a valid array; a match without a url gives an empty string.
     */
    private static String findSpecialVersionUrl(int currentVersion, String specialVersionsInfo)
    {
        String url = null;
        if (currentVersion != 0 && !TextUtils.isEmpty(specialVersionsInfo))
        {
            try
            {
                JSONArray arrays = new JSONArray(specialVersionsInfo);
                int length = arrays.length();
                JSONObject jsonItem;
                for (int i = 0; i < length; i++)
                {
                    jsonItem = arrays.getJSONObject(i);
                    if (jsonItem.has("version") && jsonItem.getInt("version") == currentVersion)
                    {
                        url = jsonItem.has("url") ? jsonItem.getString("url") : "";
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return url;
    }

    public void startDownloadAsync()
    {
        ExecutorManager.getInstance().executeLong(new DownloadApkRunnable(this));
    }

    /**
     * Per-download throttle state shared by downloadApk and the handler's callbacks; its private
     * constructor lets only UpdateManager create it.
     */
    static class DownloadProgressTracker
    {
        public long lastUpdateTime;
        public int lastProgress;

        private DownloadProgressTracker()
        {
        }
    }

    /**
     * Runs on a worker thread. Each attempt gets fresh events and a fresh tracker, so a retry
     * starts its progress from zero, and every attempt targets the same app.apk path in the
     * download directory.
     */
    final void downloadApk()
    {
        ResponseEvent completeEvent = new ResponseEvent(4003);
        final ResponseEvent progressEvent = new ResponseEvent(4002);
        // Starts as failure; only ApkDownloadHandler.onSuccess with an existing file sets it to
        // true.
        completeEvent.success = false;

        final DownloadProgressTracker progressTracker = new DownloadProgressTracker();

        File dir = new File(PathUtils.getDownloadDir());
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        File file = new File(dir, "app.apk");
        HttpHelper.getFile(downloadUrl, new ApkDownloadHandler(this, file, completeEvent, progressTracker, progressEvent));
    }

    @Override
    public void onEvent(ResponseEvent event)
    {
        // Events arrive here through the dispatcher, and the request id picks the step.
        switch (event.requestId)
        {
            case 4001:
                if (event.success)
                {
                    fromServer = true;
                    applyVersionInfo((VersionInfo) event.extraInfo);
                }
                else
                {
                    fromServer = false;
                    // On a failed fetch the copy saved from the last good response is applied
                    // instead.
                    applyVersionInfo(null);
                }
                break;
            case 4002:
                // Each progress event shows the progress dialog again, which redraws the bar and
                // the percent text and keeps the state at 1.
                downloadProgress = (Integer) event.extraInfo;
                showProgressDialog();
                break;
            case 4003:
                progressDialog.dismiss();
                // Back to idle before branching; showFailDialog then moves the state to 2.
                state = -1;
                if (event.success)
                {
                    File apkFile = (File) event.extraInfo;
                    PackageUtil.installApk(activity, apkFile.getAbsolutePath());
                    SessionController.quitApp();
                }
                else
                {
                    showFailDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the fields the dialogs and listeners need and decides whether to prompt. A null
     * argument means: read the last saved reply; if it does not parse, it returns false without
     * touching the fields. A forced update always prompts. Otherwise a newer versionCode prompts,
     * unless autoUpdate is on and the code is at or below the ignored one, e.g. installed 40,
     * latest 42, ignored 42 gives no prompt.
     */
    private boolean applyVersionInfo(VersionInfo info)
    {
        boolean hasNew = true;
        if (null == info)
        {
            try
            {
                String savedInfo = PreferenceStore.getInstance().getSavedUpdateInfo();
                JSONObject jsonObject = new JSONObject(savedInfo);
                info = UpdateManager.parseVersionInfo(jsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                checkFailed = true;
                return false;
            }
        }

        this.updateMessage = info.updateMessage;
        this.downloadUrl = info.url;
        this.forcible = info.forcible;
        this.latestVersionCode = info.versionCode;

        if (this.forcible)
        {//如果后台返回了强制升级的版本，则强制升级此版本
            showUpdateDialog();
        }
        else
        {
            int ignoredVersionId = PreferenceStore.getInstance().getIgnoreUpdateVersion();
            if (latestVersionCode > PackageUtil.getVersionCode(HSingApplication.getInstance()))
            {//存在最新版本
                if (autoUpdate)
                {//自动调用检查更新功能
                    if (latestVersionCode > ignoredVersionId)
                    {//没有被忽略的版本，弹出dialog提示升级
                        showUpdateDialog();
                    }
                    else
                    {//该版本已被忽略
                        hasNew = false;
                        checkFailed = true;
                    }
                }
                else
                {//手动调用检查更新功能
                    showUpdateDialog();
                }
            }
            else
            {//不存在新版本
                hasNew = false;
                checkFailed = true;
            }
        }
        return hasNew;
    }

    public void setAutoUpdate(boolean autoUpdate)
    {
        this.autoUpdate = autoUpdate;
    }
}
