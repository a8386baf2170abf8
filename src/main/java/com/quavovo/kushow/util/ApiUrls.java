/*
 * Holds the app's server addresses and local storage paths as static strings. The test flag comes
 * from a boolean resource when the class loads. The static block runs initConfig to build the
 * mutable URL fields, then derives the one final URL from indexUrl. Many URLs are templates that
 * keep literal #...# markers such as #TOKEN# and #ID#.
 */
package com.quavovo.kushow.util;

import android.os.Environment;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

public class ApiUrls {
	/**
	 * This is read once at class load from the running application's resources, so the application
	 * instance must exist before anything touches this class. Static fields initialize in source
	 * order, so this value is set before the static block calls initConfig.
	 */
	public static boolean testMode = HSingApplication.getInstance().getResources().getBoolean(R.bool.test);
	public static boolean useGooglePlayVersion = true;
	public static boolean featureFlag = false;
	public static boolean enabled = true;

	public static int count = 10;
	public static String gatewayHost;
	public static String indexUrl;
	public static String apiUrl;
	public static String statsUrl;
	public static String versionUrl;
	public static String medalImageUrl;
	public static String faqUrl;
	public static String taskUrl;
	public static String rankUrl;
	public static String shareUrl;
	public static String privacyUrl;
	public static String serviceUrl;
	public static String reportVideoUrl;
	public static String reportUserUrl;
	public static String mycardUrl;
	/**
	 * These paths are concatenated once at class load. Every directory string ends with a slash
	 * except songDir.
	 */
	public static final String hsingDir = Environment.getExternalStorageDirectory() + "/hsing/";
	public static final String recorderFile = hsingDir + "recorder.pcm";
	public static final String accompanyFile = hsingDir + "accompany.pcm";
	public static final String mvDir = Environment.getExternalStorageDirectory() + "/kushow/mv/";
	public static final String musicDir = Environment.getExternalStorageDirectory() + "/kushow/music/";
	public static final String accompanyDir = Environment.getExternalStorageDirectory() + "/kushow/accompany/";
	public static final String friendsSongDir = Environment.getExternalStorageDirectory() + "/kushow/song/friends/";
	public static final String mySongDir = Environment.getExternalStorageDirectory() + "/kushow/song/mySong/";
	public static final String songDir = Environment.getExternalStorageDirectory() + "/kushow/song";
	/**
	 * This field is final, so only the static block assigns it. A later initConfig call rebuilds
	 * indexUrl but leaves this value on the host chosen at class load.
	 */
	public static final String idolJumpUrl;
	public static String liveUrl;
	public static String liveRankUrl;
	public static String earningsUrl;
	public static String testPrefix;
	public static String domain;
	private static String actHost;
	public static String reportRoomUrl;
	public static String reportSubmitUrl;
	public static String liveSharingUrl;
	public static String roomRankUrl;
	public static String roomFlowerRankUrl;
	public static String liveRouteUrl;

	static {
		// This must run first: indexUrl is null until initConfig sets it, and concatenating it
		// earlier would start idolJumpUrl with the text null.
		initConfig();

		idolJumpUrl = indexUrl + "?action=idol.jumpPage&uid=#ID#&token=#TOKEN#";
	}

	/**
	 * The method is public and can run again: after changing testMode or useGooglePlayVersion,
	 * calling it rebuilds every non-final URL field. actHost is computed before indexUrl and
	 * earningsUrl, which depend on it.
	 */
	public static void initConfig() {
		// testPrefix goes only into the live and room hosts (liveUrl, roomRankUrl,
		// roomFlowerRankUrl, liveRouteUrl). The gateway and act hosts pick their test names
		// directly.
		testPrefix = testMode ? "t." : "";
		gatewayHost = testMode ? "t.gateway.service.example" : "gateway.service.example";
		domain = testMode ? "service.example" : "service.example";
		actHost = testMode ? "t.act." + domain : "act." + domain;
		indexUrl = "http://" + actHost + "/index.php";
		apiUrl = indexUrl;
		statsUrl = "http://stats." + domain + "/api.php?param=";
		// This choice depends only on useGooglePlayVersion, not on testMode.
		versionUrl = useGooglePlayVersion ? "http://service.example/file/kushow_version_google_play.json" : "http://service.example/file/kushow_version.json";
		medalImageUrl = "http://medal." + domain + "/img/";
		faqUrl = "http://" + domain + "/help/faq.json";
		taskUrl = "http://pay." + domain + "/task/index.php?token=#TOKEN#";
		rankUrl = "http://pay." + domain + "/task/rank.php?token=#TOKEN#";
		shareUrl = "http://" + domain + "/share/index.php?";
		privacyUrl = "http://" + domain + "/privacy.html";
		serviceUrl = "http://" + domain + "/service.html";
		reportVideoUrl = "http://pay.service.example/report/reason.php?token=#TOKEN#&report_uid=#TARGET_UID#&report_vid=#TARGET_VID#";
		reportUserUrl = "http://pay.service.example/report/reason.php?token=#TOKEN#&report_uid=#TARGET_UID#";
		mycardUrl = "http://pay.service.example/mycard/index.php?token=#TOKEN#";
		liveUrl = "http://" + testPrefix + "live." + domain + "/index.php";
		liveRankUrl = "http://live." + domain + "/rank.html?uid=#ID#";
		earningsUrl = "http://" + actHost + "/html/earnings/index.html?uid=#ID#&token=#TOKEN#";
		reportRoomUrl = "http://pay." + domain + "/report/reason.php?token=#TOKEN#&uid=#ID#&rid=#TARGET_RID#&report_type=2";
		reportSubmitUrl = "http://pay." + domain + "/report/submit.php?token=#TOKEN#&uid=#ID#&rid=#TARGET_RID#&report_type=2";
		liveSharingUrl = "http://" + domain + "/html/livesharing/index.html?";
		roomRankUrl = "http://" + testPrefix + "room." + domain + "/index.php?a=kroom&m=getrank";
		roomFlowerRankUrl = "http://" + testPrefix + "room." + domain + "/index.php?a=kroom&m=getflowerrank";
		liveRouteUrl = "http://" + testPrefix + "room." + domain + "/index.php?a=kroom&m=liveroute";
	}
}
