/*
 * Fetches the app's pay-type and activity-vote settings from the server and passes them to
 * registered listeners. requestConfigure posts a getConfigure action as request type 1, with this
 * object as the callback. The reply comes back through onResult, which reads response_data and
 * calls onConfigure on every listener. A single shared instance, created lazily with
 * double-checked locking, holds the listener list.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付費類型與活動投票相關之設定
 * 
 */
public class ConfigManager implements RequestSender.ResultCallback {

	private static ConfigManager instance = null;
	private ArrayList<ConfigListener> listeners = null;

	public static ConfigManager getInstance() {
		if (null == instance) {
			synchronized (ConfigManager.class) {
				if (null == instance) {
					instance = new ConfigManager();
				}
			}
		}

		return instance;
	}

	private ConfigManager() {
		listeners = new ArrayList<ConfigManager.ConfigListener>();
	}

	//////////////////////////////////////////////////
	// 伺服器回傳後通知監聽者
	//////////////////////////////////////////////////
	@Override
	public void onResult(int statusCode, String response, int requestType, Object extra) {
		// These defaults reach listeners when the status is not 200, the body fails to parse,
		// response_status carries a code, or a field is absent: 0, 0 and an empty string.
		int payType = 0;
		int activityVote = 0;
		String activityVoteUrl = "";

		switch (requestType) {
		case 1:
			if (statusCode == 200) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject status = json.getJSONObject("response_status");
					// A code key inside response_status is treated as an error, so the data block
					// is skipped and listeners get the defaults.
					if (!status.has("code")) {
						if (json.has("response_data")) {
							JSONObject data = json.getJSONObject("response_data");

							if (data.has("pay_type")) {
								payType = data.getInt("pay_type");
							}

							if (data.has("activity_vote")) {
								activityVote = data.getInt("activity_vote");
							}

							if (data.has("activity_vote_url")) {
								activityVoteUrl = data.getString("activity_vote_url");
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Listeners are notified on every path through case 1, including failures, so each
			// type 1 reply produces one onConfigure call per registered listener.
			if (null != listeners) {
				for (ConfigListener listener : listeners) {
					listener.onConfigure(payType, activityVote, activityVoteUrl);
				}
			}
			break;
		}
	}

	/**
	 * 回報監聽者
	 * 
	 */
	public interface ConfigListener {
		public void onConfigure(int payType, int activityVote, String activityVoteUrl);
	}

	/**
	 * 加入回報監聽者
	 * 
	 * @param listener
	 */
	public void addListener(ConfigListener listener) {
		// Duplicate registrations are ignored, so a listener hears each reply only once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 移除回報監聽者
	 * 
	 * @param listener
	 */
	public void removeListener(ConfigListener listener) {
		if (null != listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * 要求更新設定: sendRequest => onResult => onConfigure()
	 * 
	 */
	public void requestConfigure() {
		RequestParams params = new RequestParams();
		params.put("action", "getConfigure");

		// Type 1 is the value onResult switches on; replies of any other type are ignored there.
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, 1, null);
	}
}
