/*
 * Static helpers that send requests through one shared loopj SyncHttpClient, which runs each
 * request on the calling thread and calls the given handler there. get and getFile only set the
 * user agent. post also installs the SSL socket factory from SecureSocketFactory, extra headers
 * and a timeout on that shared client, so these settings carry over to later calls.
 */
package com.quavovo.kushow.http;

import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.SecureSocketFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpHelper {
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();

	static String userAgent = null;
	
	public static String getUserAgent() {
		// Built once from the app's version name and the Android release, then reused for every
		// request.
		if (userAgent == null) {
			userAgent = "Android_version=" + PackageUtil.getVersionName(HSingApplication.getInstance()) + ";system="
					+ android.os.Build.VERSION.RELEASE;
		}
		return userAgent;
	}

	public static synchronized void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Recreated if cleared; the same client serves get, post and getFile.
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
		}
		syncClient.setUserAgent(getUserAgent());
		syncClient.get(url, params, handler);
	}

	// One request at a time: the shared client keeps one HttpContext for all its requests, and a request
	// that reads another's released connection from it fails ("No wrapped connection").
	public static synchronized void post(String url, RequestParams params, int timeoutTime, AsyncHttpResponseHandler responseHandler,
			HashMap<String, String> properties) {
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
		}
		SSLSocketFactory factory = SecureSocketFactory.create(HSingApplication.getInstance());
		if (factory != null) {
			syncClient.setSSLSocketFactory(factory);
		} else {
			Log.w("ssl", "ssl socket factory is null!");
		}
		// Headers are added to the shared client and stay for later requests; only a call with
		// null properties clears them. A key with a null value is skipped.
		if (properties != null) {
			Iterator<String> it = properties.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = properties.get(key);
				if (value != null) {
					syncClient.addHeader(key, value);
				}
			}
		} else {
			syncClient.removeAllHeaders();
		}
		syncClient.setUserAgent(getUserAgent());
		syncClient.setTimeout(timeoutTime);
		syncClient.post(url, params, responseHandler);

	}

	public static void getFile(String url, FileAsyncHttpResponseHandler responseHandler) {
		if (syncClient == null) {
			syncClient = new SyncHttpClient();
		}
		syncClient.setUserAgent(getUserAgent());
		syncClient.get(url, responseHandler);
	}
}
