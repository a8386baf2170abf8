/*
 * Handles the reply to ReportLoginTask's post: a JSON body with result 0 or 1 marks the daily
 * report as done and stores the current time in AppPreferences.
 */
package com.quavovo.kushow.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ReportLoginHandler extends AsyncHttpResponseHandler {
	
	final ReportLoginTask task;
	
	ReportLoginHandler(ReportLoginTask task){
		this.task = task;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String message = new String(responseBody);
		Log.i("report login", message);
		try {
			int result = new JSONObject(message).getInt("result");
			if (0 == result || 1 == result) {
				AppPreferences.getInstance().setDailyReportResult(true);
				AppPreferences.getInstance().setDailyReportTime(System.currentTimeMillis());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * HTTP failures only log.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

		Log.i("report login", "onFailure");

	}
}
