/*
 * Handles the configuration reply. An HTTP 200 response whose success flag is set has its
 * response_data parsed and stored under the preference key that AppConfig.loadCachedConfig reads.
 * Any other outcome reloads the stored or default configuration instead. The caller's callback, if
 * non-null, fires once either way.
 */
package com.quavovo.kushow.api;

import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

final class AppConfigResponseHandler implements RequestSender.ResultCallback {

	final AppConfig.ConfigCallback callback;

	AppConfigResponseHandler(AppConfig.ConfigCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(int statusCode, String content, int requestType, Object extra) {
		boolean succeeded = false;
		if (statusCode == 200) { // success
			Logger.info("TEST", "request success ==> " + content);
			try {
				JSONObject jsonObject = new JSONObject(content);
				succeeded = ResponseParser.isSuccess(jsonObject);
				if (succeeded) {
					JSONObject data = jsonObject.getJSONObject("response_data");
					// Parsing before storing means a payload that throws a JSONException never
					// replaces the stored configuration.
					AppControlModel.parseFromJson(data);
					PreferenceStore.getInstance().putString(
							"key_app_controller_model", data.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.info("TEST", "parse exception ==> " + e.toString());
				succeeded = false;
			}
		}
		if (!succeeded) {
			Logger.info("TEST", "parse from cache ==> " + succeeded);
			AppConfig.loadCachedConfig();
		}
		if (callback != null) {
			callback.onConfigLoaded();
		}
	}

}
