/*
 * Builds a login stats query from device id, app version, network kind and OS build details. It
 * Base64-encodes the query and posts it with a blocking SyncHttpClient to the stats URL, handing
 * the reply to ReportLoginHandler. Nothing is sent while no network is connected. Because the post
 * blocks the calling thread, run it on a worker thread.
 */
package com.quavovo.kushow.util;

import android.util.Base64;

import com.loopj.android.http.SyncHttpClient;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.NetworkUtils;

import java.io.UnsupportedEncodingException;

final class ReportLoginTask implements Runnable {

	final int loginType;
	final int reason;

	ReportLoginTask(int loginType, int reason) {
		this.loginType = loginType;
		this.reason = reason;
	}

	@Override
	public void run() {
		NetworkStatus network = NetworkUtils.getActiveNetwork();
		if (NetworkUtils.isNetworkConnected()) {
			String networkType = "mobile";
			if (null != network) {
				// Type 2 reports "mobile" and any other type reports "wifi". A null network keeps
				// the "mobile" default.
				networkType = (2 == network.type) ? "mobile" : "wifi";
			}
			// The pairs are joined raw; only the whole string is encoded, as Base64 appended to
			// statsUrl.
			String param = "cmd=PLogin" + "&appKey=YOUR_APP_KEY"
					+ "&mcode="
					+ HardwareInfo.getDeviceId(HSingApplication.getInstance())
					+ "&version="
					+ PackageUtil.getVersionName(HSingApplication.getInstance())
					+ "&net=" + networkType + "&info=system:"
					+ android.os.Build.VERSION.RELEASE + ",brand:"
					+ android.os.Build.BRAND + ",model:"
					+ android.os.Build.MODEL;
			// loginType 1 appends uid and token; every other type appends the reason code
			// instead.
			if (loginType == 1) {
				param = param
						+ "&uid="
						+ HSingApplication.getInstance().getUid()
						+ "&token="
						+ HSingApplication.getInstance().getToken();
			} else {
				param = param + "&reason=" + reason;
			}
			String encodeValue = "";
			try {
				// NO_WRAP keeps the Base64 output free of line breaks, which would otherwise end
				// up inside the URL.
				encodeValue = Base64.encodeToString(param.getBytes("utf-8"),
						Base64.NO_WRAP);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = ApiUrls.statsUrl + encodeValue;
			SyncHttpClient syncHttpClient = new SyncHttpClient();
			// Turned off so the Base64 text is appended to the URL exactly as produced.
			syncHttpClient.setURLEncodingEnabled(false);
			syncHttpClient.post(url, new ReportLoginHandler(this));
		}

	}

}
