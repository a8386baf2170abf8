/*
 * Process-wide Application singleton that prepares shared app state at startup and watches
 * activity lifecycles. onCreate sets up crash reporting, cleans and creates storage directories,
 * starts EventDispatcher, configures the global ImageLoader with static DisplayImageOptions
 * presets, registers itself for activity callbacks, and initializes the Facebook SDKs and host
 * lookups. Those callbacks count started activities. The step from zero to one marks the
 * foreground and triggers a config fetch, plus a video list request and login report when logged
 * in. The step back to zero marks the background and removes a cached gift list. startServices
 * starts three services and binds HSingService through ServiceConnectionListener, which fills
 * hSingService and serviceBound asynchronously, while uid and token are read lazily from
 * PreferenceStore by userKey.
 */
package com.quavovo.kushow;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.quavovo.kushow.api.VideoManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.service.FService;
import com.quavovo.kushow.service.HSingService;
import com.quavovo.kushow.service.PushService;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.GlobalExceptionHandler;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.rtmplive.activity.StartShowActivity;

import java.io.File;

public class HSingApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in the constructor; initImageLoader reads the system service through getInstance()
     * and needs it set.
     */
    private static HSingApplication instance = null;
    public static int uploadingDraftId;
    public static int requestCount = 0;
    public String userKey;
    public String password;
    public int loginType;
    public String deviceId;
    private final String appTag = "RcApplication";
    public static boolean appInForeground = true;
    public long timestamp = 0;
    HSingService hSingService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; unbindHSingService skips the
     * unbind while it is false.
     */
    boolean serviceBound = false;
    private int uid;
    private String pendingRoute;
    private Intent pendingIntent;
    private String token;
    public static DisplayImageOptions avatarDisplayOptions;
    public static DisplayImageOptions giftDisplayOptions;
    public static DisplayImageOptions medalDisplayOptions;
    public static DisplayImageOptions smallMedalDisplayOptions;
    public static DisplayImageOptions coverDisplayOptions;
    public static DisplayImageOptions blankDisplayOptions;
    public static DisplayImageOptions plainDisplayOptions;
    public static DisplayImageOptions defaultCoverDisplayOptions;
    public static DisplayImageOptions contributionDisplayOptions;
    public static DisplayImageOptions stretchedDisplayOptions;
    public static DisplayImageOptions stretchedNoCacheDisplayOptions;

    /**
     * Created in the instance initializer; the same listener object is passed to bindService and
     * unbindService so the unbind matches the bind.
     */
    private ServiceConnection serviceConnection;
    public static HSingApplication getInstance() {
        return instance;
    }

    { serviceConnection = new ServiceConnectionListener(this); }
    public HSingApplication() {
        instance = this;
    }

    /**
     * Cleared on every activity stop, then set only if the stopped activity is a
     * StartShowActivity, so it reflects just the latest stop.
     */
    public static String startShowActivityName = null;

    public int counter = 0;
    private boolean linkConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();

        com.d.a.b_2.a(false);
        Thread.setDefaultUncaughtExceptionHandler(new CrashSleepHandler(this));
        Thread.setDefaultUncaughtExceptionHandler(GlobalExceptionHandler.getInstance());

        /* 接入bugly异常捕获 */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",false);
        BuglyLog.setCache(0);

        // first_install defaults to true, so the download directory is wiped only on the first
        // launch after install or after preferences are cleared.
        if (PreferenceStore.getInstance().getBoolean("first_install", true)) {
            PathUtils.deleteRecursively(new File(PathUtils.getDownloadDir()));

            PreferenceStore.getInstance().putBoolean("first_install", false);
        }

        // Directories are created before the deletions below, which run each time the process
        // starts, not only on first install.
        PathUtils.createDirectories();
        PathUtils.deleteRecursively(new File(PathUtils.getFriendsVideoDir()));
        PathUtils.deleteTempFiles(ApiUrls.accompanyDir);

        EventDispatcher.getInstance().start();

        // Must run after the constructor has set instance, because initImageLoader reads the
        // memory class through getInstance() rather than through its context argument.
        initImageLoader(getApplicationContext());

        this.registerActivityLifecycleCallbacks(this);


        PathUtils.moveDraftFilesIntoFolders(PathUtils.getDraftDir());

        // AppEventsLogger.activateApp requires the Facebook SDK to be initialized, so this order
        // must be kept.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AccountKit.initialize(getApplicationContext());

        HostResolver.resolveHost("local");
        HostResolver.resolveHost(HostResolver.kmgrHost);
    }

    /**
     * Builds the static display-option presets and configures the global ImageLoader: a 6 MB
     * memory cache when the heap class is at least 64 MB, else 3 MB, plus a 100 MB disk cache.
     */
    public static void initImageLoader(Context context) {

        int memoryCacheSize = 0;
        // getMemoryClass is the per-app heap limit in megabytes, e.g. 48, 64 or 128 depending on
        // the device.
        int memClass = ((ActivityManager)getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Memory cache size in MB: larger on devices with a bigger heap
        if (memClass >= 64) {
            // The cache size in MB: 16 * 3 / 8 = 6 in integer math, so 6 MB when the memory class
            // is at least 64, else 3 MB.
            memoryCacheSize = 16 * 3 / 8;
        } else {
            memoryCacheSize = 3;
        }

        // The avatar, cover, gift, medal and contribution presets each show one drawable while
        // loading, for an empty URI and on failure, decode to RGB_565 (two bytes per pixel, no
        // alpha) and cache in memory and on disk; defaultCoverDisplayOptions also rounds corners
        // with a 12 px radius.
        avatarDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_user_space_avatar_small).
                showImageForEmptyUri(R.drawable.ic_user_space_avatar_small).showImageOnFail(R.drawable.ic_user_space_avatar_small).
                imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // cover
        defaultCoverDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_cover).showImageForEmptyUri(R.drawable.ic_default_cover).
                showImageOnFail(R.drawable.ic_default_cover).displayer(new RoundedBitmapDisplayer(12)).
        imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        giftDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_gift).showImageForEmptyUri(R.drawable.ic_default_gift).
                showImageOnFail(R.drawable.ic_default_gift).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        medalDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_medal).showImageForEmptyUri(R.drawable.ic_default_medal).
                showImageOnFail(R.drawable.ic_default_medal).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        smallMedalDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_medal_small).showImageForEmptyUri(R.drawable.ic_default_medal_small).
                showImageOnFail(R.drawable.ic_default_medal_small).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // No placeholder drawables, so nothing is shown while loading or on failure;
        // blankDisplayOptions and defaultOptions are built with exactly the same settings.
        plainDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(
                ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        coverDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_cover).
                showImageForEmptyUri(R.drawable.ic_default_cover).showImageOnFail(R.drawable.ic_default_cover).imageScaleType(
                ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        blankDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(
                ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        contributionDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icn_contribution).showImageForEmptyUri(R.drawable.icn_contribution).
                showImageOnFail(R.drawable.icn_contribution).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().imageScaleType(
                ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // EXACTLY_STRETCHED also scales small images up to the target size; this preset skips the
        // disk cache and, with no bitmapConfig, decodes with the library's default config instead
        // of RGB_565.
        stretchedDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(
                ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(false).build();

        stretchedNoCacheDisplayOptions = new DisplayImageOptions.Builder().imageScaleType(
                ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        // memoryCacheSize is in MB here, so 6 becomes 6 * 1024 * 1024 = 6,291,456 bytes; three
        // threads load images in FIFO order, and disk cache files are named by the MD5 of the
        // image URI.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).diskCacheFileNameGenerator(
                new Md5FileNameGenerator()).memoryCacheSize(memoryCacheSize * 1024 * 1024).diskCacheSize(
                100 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(
                defaultOptions).build();
        // The library ignores a second init without a prior destroy(), so calling initImageLoader
        // again only rebuilds the presets and keeps the first configuration.
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * HSingService is both started and bound; the binding completes asynchronously, so
     * getHSingService stays null until ServiceConnectionListener receives it, and the started
     * service outlives an unbind until stopped.
     */
    public void startServices() {
        Logger.debug(appTag, "***********************open service*******************");
        Intent intentPushService = new Intent(this, PushService.class);
        startService(intentPushService);

        Intent intentFService = new Intent(this, FService.class);
        startService(intentFService);

        Intent intent = new Intent(this, HSingService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Each stop is caught separately, so one failure is logged and the other services are still
     * stopped; while still bound, HSingService is not destroyed by stopService alone.
     */
    public void stopServices() {
        Intent intent = new Intent(this, HSingService.class);
        try {
            stopService(intent);
        } catch (Exception e) {
            Logger.warn(appTag, "stopService EXCEPTION !   " + e.toString());
            e.printStackTrace();
        }
        stopPushService();
        stopFService();
    }

    /**
     * Also called on every activity creation and whenever HSingService connects; stopping a
     * service that is not running has no effect.
     */
    public void stopFService() {
        Intent intent = new Intent(this, FService.class);
        try {
            stopService(intent);
        } catch (Exception e) {
            Logger.warn(appTag, "stopService EXCEPTION !   " + e.toString());
            e.printStackTrace();
        }
    }

    public void stopPushService() {
        Intent intent = new Intent(this, PushService.class);
        try {
            stopService(intent);
        } catch (Exception e) {
            Logger.warn(appTag, "stopService EXCEPTION !   " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Skips the unbind when serviceBound is false, for instance before the connection callback has
     * arrived; exceptions from unbindService are logged, not rethrown.
     */
    public void unbindHSingService() {
        if (serviceBound == true) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                Logger.warn(appTag, "unbindService EXCEPTION !   " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Null before the bound connection arrives and after a disconnect, so callers must check it.
     */
    public HSingService getHSingService() {
        return hSingService;
    }

    /**
     * Lazy load: while the cached value is 0, each call reads PreferenceStore under userKey; a 0
     * result is logged and returned, and the next call tries again.
     */
    public int getUid() {
        if (uid == 0) {
            uid = PreferenceStore.getInstance().getUid(userKey);
            if (uid == 0) {
                Logger.warn(appTag, "uid in application is 0, check application");
            }
        }
        return uid;
    }

    /**
     * Updates only the in-memory value, not PreferenceStore, and tags crash reports with the id as
     * text, e.g. 1234 becomes "1234"; setting 0 makes getUid reload.
     */
    public void setUid(int uid) {
        this.uid = uid;
        CrashReport.setUserId(String.valueOf(uid));
    }

    /**
     * Same lazy pattern as getUid: null or empty triggers a PreferenceStore read under userKey,
     * and a null or empty result is logged and returned.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = PreferenceStore.getInstance().getToken(userKey);
            if (TextUtils.isEmpty(token)) {
                Logger.warn(appTag, "token in application is null, check application");
            }
        }
        return token;
    }

    /**
     * In memory only; passing null or an empty string makes the next getToken reread preferences.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setLinkConnected(boolean value) {
        Logger.debug(appTag, "set linkconnected " + value);
        linkConnected = value;
    }

    public boolean isLinkConnected() {
        return linkConnected;
    }

    private boolean foreground = false;
    /**
     * Counts activities between onActivityStarted and onActivityStopped, and the app is foreground
     * while it is above 0. Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2
     * to 1), B stops (1 to 0, background).
     */
    private int startedActivityCount = 0;

    public boolean isForeground() {
        return foreground;
    }

    public long foregroundStartTime = 0;

    public void setPendingRoute(String pendingRoute) {
        this.pendingRoute = pendingRoute;
    }

    public String getPendingRoute() {
        return pendingRoute;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onCreate---------");
        stopFService();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from zero started activities counts as entering the foreground, so this
        // branch runs once per return from background, not for each activity shown.
        if (startedActivityCount == 0) {
            foreground = true;
            foregroundStartTime = System.currentTimeMillis();
            StatsReporter.fetchConfigure();
            Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onStart-------------------"
                    + "app is foreground------------");
            // The video list and login report are sent only while logged in.
            if (ProtoInterface.getInstance().isLoggedIn()) {
                VideoManager.getInstance().requestVideoList(6, 0, "getFocusVideoList");
                StatsReporter.reportLoginAsync(1, 0);
            }

            com.d.a.b_2.c(this);
        } else {
            Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onStart---------");
        }
        startedActivityCount ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info(appTag, "curractivity----------" + activity.getClass().getCanonicalName() + "------onResume---------");
        com.d.a.b_2.b(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onPause---------");
        com.d.a.b_2.a(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startShowActivityName = null;
        if (activity instanceof StartShowActivity) {
            startShowActivityName = activity.getLocalClassName();
        }
        // The platform pairs each onActivityStopped with an earlier onActivityStarted, so the
        // count returns to 0 once no activity is started.
        startedActivityCount --;
        if (startedActivityCount == 0) {
            foreground = false;
            Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onStop-------------------"
                    + "app is background------------");
            // Removed each time the app goes to background; File.delete returns false without
            // throwing when the file does not exist.
            File file = new File(PathUtils.getDownloadCacheDir(), "cache_gift_list");
            if (file != null) {
                file.delete();
            }
        } else {
            Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onStop---------");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onSaveInstanceState---------");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info(appTag, "----------" + activity.getClass().getCanonicalName() + "------onDestroy---------");
    }

    public static Draft draft;

}
