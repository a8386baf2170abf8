/*
 * Sends usage reports and holds a reporting configuration received from the server. The static
 * block seeds defaults: a one-day report interval, a download speed of 50, a one-day agent time,
 * and a pay type read from preferences. applyConfig replaces the whole config from a JSON string,
 * and fromJson writes the pay type back to the same preference key, so the next class load starts
 * with the last value received. The other methods send one-off requests through RequestSender, a
 * SyncHttpClient or a new thread.
 */
package com.quavovo.kushow.util;

import android.util.Base64;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    private static StatsConfig config = new StatsConfig();
    

    static {
        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int.
        config.reportFeqMillis = 1 * 24 * 3600 * 1000;

        config.downloadSpeed = 50;
        config.downloadAgentTime = 24 * 3600 * 1000;
        config.payType = PreferenceStore.getInstance().getInt("is_show_googleplay_wallet", 0);
    }

    public static void reportLoginAsync(int loginType, int reason){
    	ExecutorManager.getInstance().executeLong(new ReportLoginTask(loginType, reason));
    }
    /**
     * Does nothing when offline. The query string of command, app key, device id and version name
     * is encoded as UTF-8, Base64-encoded with NO_WRAP and appended to statsUrl. URL encoding is
     * switched off so the Base64 text is sent unchanged, and the SyncHttpClient keeps the calling
     * thread until FirstUseReportHandler has handled the response.
     */
    public static void sendFirstActive() {
        if (!(NetworkUtils.isNetworkConnected())) {
            return;
        }

        SyncHttpClient client = new SyncHttpClient();
        String str = "cmd=PFirstActive&appKey=APP_KEY_PLACEHOLDER" + "&mcode=" + HardwareInfo.getDeviceId(HSingApplication.getInstance()) + "&version="
                + PackageUtil.getVersionName(HSingApplication.getInstance());
        String base64str = "";
        try {
            base64str = Base64.encodeToString(str.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.statsUrl + base64str;
        client.setURLEncodingEnabled(false);
        client.post(url, new FirstUseReportHandler());
    }

    /**
     * Runs FirstUseCheckTask on a new plain thread, not through the ExecutorManager used by
     * reportLoginAsync.
     */
    public static void startBackgroundTask() {
        new Thread(new FirstUseCheckTask()).start();
    }
    
    public static void reportShare(int platformId){
        // The one entry maps the localized "platform" label to the localized name of the
        // platformId string resource.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(HSingApplication.getInstance().getString(R.string.platform), HSingApplication.getInstance().getString(platformId));
        com.d.a.b_2.a(HSingApplication.getInstance(), "share", map);
    }
    public static void reportIm(String type){
        HashMap map = new HashMap();
        // type+"" turns a null type into the string "null".
        map.put("type", type+"");
        com.d.a.b_2.a(HSingApplication.getInstance(), "im", map);
    }
    /**
     * Same as reportIm, but the caller chooses the event id.
     */
    public static void reportEvent(String id,String type){
        HashMap map = new HashMap();
        map.put("type", type+"");
        com.d.a.b_2.a(HSingApplication.getInstance(), id, map);
    }
    /**
     * Sends the Login action by GET with the current uid, token and version code, and passes no
     * listener for the reply.
     */
    public static void requestLogin() {
        RequestParams params = new RequestParams();
        params.put("action", "Login");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("version", PackageUtil.getVersionCode(HSingApplication.getInstance()));
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, null, 0, null);
    }

    public static void reportStat(String type, String tag) {
        reportStat(type, tag, null);
    }
    
    public static void reportStat(String type, String tag, HashMap<String, String> param) {
        // Only type goes into the query string; tag and param are handed to sendAsync separately.
        StringBuilder builder = new StringBuilder("http://stats.example/index.php?");
        builder.append("a=rapp&m=stat");
        builder.append("&type=").append(type);
        RequestSender.sendAsync(builder.toString(), tag, param, null, 0, null);
    }

    public static void reportGeTuiCount(int pushId, int what) {
        // Posts the push id and the what code to the index API, with no listener for the reply.
        RequestParams requestParams = new RequestParams();
        requestParams.put("action", "activity.reportGeTuiCount");
        requestParams.put("id", pushId);
        requestParams.put("type", what);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, requestParams, null, 0, null);
    }

    public static StatsConfig getConfig() {
        return config;
    }

    /**
     * 获取上报频率设置
     */
    public static void fetchConfigure() {
        // Asks for GetConfigure with the uid, platform and version name; JsonResponseListener
        // receives the reply.
        RequestParams params = new RequestParams();
        params.put("action", "GetConfigure");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("platform", "android");
        params.put("version", PackageUtil.getVersionName(HSingApplication.getInstance()));

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, new JsonResponseListener(), 0,
                null);
    }

    /**
     * config is replaced only after fromJson returns. If jsonstring is not valid JSON, the
     * previous config stays in place.
     */
    static void applyConfig(String jsonstring) {
        try {
            JSONObject jb = new JSONObject(jsonstring);
            config = StatsConfig.fromJson(jb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isVideoPlayEnabled() {
    
        // True only when the last applied config had video_play_type 1; the static defaults leave
        // it 0.
        return config.videoPlayType == 1;
    }

    public static class StatsConfig {
        private int reportFeqMillis;
        private String reportUrl;
        private int reportCnt;
        private ArrayList<String> funcList;
        public int downloadSpeed;
        public int downloadAgentTime;

        public int payType = 0;
        public int videoPlayType = 0;//1 视频直播开关打开

        /**
         * Uses opt getters, so a missing key reads as 0 or an empty string instead of throwing,
         * and it does not fall back to the static defaults: without downloadSpeed the value
         * becomes 0. Seconds become milliseconds, so reportFeq 60 gives 60000.
         */
        public static StatsConfig fromJson(JSONObject jb) {
            StatsConfig config = new StatsConfig();
            config.reportUrl = jb.optString("reportUrl");
            config.reportFeqMillis = jb.optInt("reportFeq") * 1000;
            config.reportCnt = jb.optInt("reportCnt");
            config.payType = jb.optInt("pay_type");
            // Stored so the static block can seed payType from it the next time the class loads.
            PreferenceStore.getInstance().putInt("is_show_googleplay_wallet", config.payType);
            config.videoPlayType = jb.optInt("video_play_type");
            JSONArray funclist = jb.optJSONArray("funclist");
            config.funcList = new ArrayList<>();
            // A missing funclist leaves an empty list, and an entry that getString rejects is
            // skipped.
            if (funclist != null) {
                int len = funclist.length();
                for (int i = 0; i < len; i++) {
                    String func;
                    try {
                        func = funclist.getString(i);
                        config.funcList.add(func);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            config.downloadSpeed = jb.optInt("downloadSpeed");
            // Seconds times 1000 in int arithmetic; values up to 2,147,483 seconds fit.
            config.downloadAgentTime = jb.optInt("downloadAgentTime") * 1000; //ms.
            return config;
        }
    }
}
