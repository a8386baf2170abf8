/*
 * Supplies the app's display configuration in three ways: a built-in JSON default, a loader that
 * parses whatever configuration is stored in preferences, and a fetch that asks the server for a
 * fresh copy. fetchAppDisplayConf hands the reply to AppConfigResponseHandler. That handler stores
 * accepted data under the same preference key that loadCachedConfig reads, and otherwise falls
 * back to that loader. The stored string is the only state the two methods share.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.http.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	/**
	 * Fallback configuration used when the preference key holds nothing. It has two tabs, ids 100
	 * and 300, whose items each carry an action name and a displayType, plus a liveButton object
	 * with hidden and defaultRate fields, all given as strings.
	 */
	private static String defaultConf = "{\n" +
			"    \"tabInfo\": [\n" +
			"        {\n" +
			"            \"id\": \"100\",\n" +
			"            \"title\": \"短片\",\n" +
			"            \"items\": [\n" +
			"                {\n" +
			"                    \"id\": \"101\",\n" +
			"                    \"itemTitle\": \"短片\",\n" +
			"                    \"url\": \"\",\n" +
			"                    \"action\": \"Recommend\",\n" +
			"                    \"displayType\": \"0\"\n" +
			"                },\n" +
			"                {\n" +
			"                    \"id\": \"102\",\n" +
			"                    \"itemTitle\": \"最新\",\n" +
			"                    \"url\": \"\",\n" +
			"                    \"action\": \"NewVideo\",\n" +
			"                    \"displayType\": \"0\"\n" +
			"                }\n" +
			"            ]\n" +
			"        },\n" +
			"        {\n" +
			"            \"id\": \"300\",\n" +
			"            \"title\": \"關注\",\n" +
			"            \"items\": [\n" +
			"                {\n" +
			"                    \"id\": \"301\",\n" +
			"                    \"itemTitle\": \"關注\",\n" +
			"                    \"url\": \"\",\n" +
			"                    \"action\": \"getFocusVideoList\",\n" +
			"                    \"displayType\": \"2\"\n" +
			"                }\n" +
			"            ]\n" +
			"        }\n" +
			"    ],\n" +
			"    \"liveButton\": {\n" +
			"        \"hidden\": \"1\",\n" +
			"        \"defaultRate\": \"600000\"\n" +
			"    }\n" +
			"}";
	public interface ConfigCallback {
		public void onConfigLoaded();
	}

	/**
	 * Returns true only when the stored or default JSON parses and AppControlModel.parseFromJson
	 * yields a non-null model; the model itself is not kept here. A JSONException is printed and
	 * reported as false.
	 */
	public static boolean loadCachedConfig() {
		boolean result = false;
		String content = PreferenceStore.getInstance().getString(
				"key_app_controller_model",defaultConf);
		try {
			AppControlModel model = AppControlModel.parseFromJson(new JSONObject(content));
			if (model != null) {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void fetchAppDisplayConf(ConfigCallback callback) {
		Logger.info("TEST", "getAppDisplayConf");
		RequestParams params = new RequestParams();
		params.put("action", "getAppDisplayConf");
		params.put("platform", 1);
		params.put("version", PackageUtil.getVersionCode(HSingApplication.getInstance()));
		// Request type 0 and the null extra are not read by the handler, which looks only at the
		// status code and body.
		RequestSender.sendRequest(ApiUrls.indexUrl,
				RequestSender.HttpMethod.POST, params, new AppConfigResponseHandler(callback), 0, null);
	}

}
