/*
 * Lazy singleton that reports a shared URL to the API. It posts the url, a share type, the action
 * activity.shareActivity and a SHA-1 key, with itself as the callback under request code 1.
 */
package com.quavovo.kushow.util;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.http.RequestSender;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRecorder implements RequestSender.ResultCallback {

	private static ShareRecorder instance;

	private ShareRecorder() {
	}

	/**
	 * Creates the single instance on first use, checking again under the class lock.
	 */
	public static ShareRecorder getInstance() {
		if (instance == null) {
			synchronized (ShareRecorder.class) {
				if (instance == null) {
					instance = new ShareRecorder();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns RequestSender.sendRequest's result; ShareCallback passes type 1 and shareToLine type
	 * 4.
	 */
	public boolean reportShare(String url, int type /* 1: fb, 4: line */) {
		int uid = HSingApplication.getInstance().getUid();
		String token = HSingApplication.getInstance().getToken();
		RequestParams params = new RequestParams();
		params.put("url", url);
		params.put("type", type);
		params.put("action", "activity.shareActivity");
		// The key hashes activity, uid, url and token joined without separators, e.g. uid 42, url
		// u and token t give activity42ut.
		params.put("key",
				Encryptor.digest("activity" + uid + url + token, "SHA-1"));
		return RequestSender.sendRequest(ApiUrls.apiUrl, RequestSender.HttpMethod.POST,
				params, this, 1, null);
	}

	@Override
	public void onResult(int statusCode, String response, int requestCode,
			Object extra) {
		// Only 200 replies are parsed; a JSONException is printed and the reply is dropped.
		if (statusCode == HttpURLConnection.HTTP_OK) {
			try {
				JSONObject json = new JSONObject(response);
				boolean success = ResponseParser.isSuccess(json);
				switch (requestCode) {
				case 1:
					if (success) {
						JSONObject data = ResponseParser.getResponseData(json);
						if (data.has("msg")) {
							String msg = data.getString("msg");
							if (msg.equals("ok")) {
							}

						}

					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
