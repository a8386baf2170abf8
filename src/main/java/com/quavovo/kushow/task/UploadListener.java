/*
 * Turns RequestSender progress and result callbacks for a video upload into events, keeping its
 * state in the static fields of VideoUploadTask. onStarted resets startTime and progress, which
 * onUploadProgress throttles against, so it has to run before any progress update. Progress
 * reports reuse the single uploadVideoEvent and the final result reuses the single
 * uploadStartEvent, both posted through EventDispatcher.
 */
package com.quavovo.kushow.task;

import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.UserVideoDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadListener implements RequestSender.ProgressCallback {

	@Override
	public void onStarted() {
		VideoUploadTask.startTime = System.currentTimeMillis();
		VideoUploadTask.progress = 0;
	}

	@Override
	public void onUploadProgress(long total, long current) {
		// Fraction of bytes sent, e.g. 3,000,000 of 12,000,000 gives 0.25.
		float fraction = (float) current / total;
		long nowTime = System.currentTimeMillis();
		// report at most every 300 ms and only when progress grows
		if (nowTime - VideoUploadTask.startTime > 300 && fraction > VideoUploadTask.progress) {
			Logger.info("TEST", "upload onProgress -- " + fraction);
			// Moving startTime forward makes the 300 ms window count from the last report rather
			// than from the start.
			VideoUploadTask.startTime = nowTime;
			VideoUploadTask.progress = fraction;
			VideoUploadTask.uploadVideoEvent.extraInfo = fraction;
			EventDispatcher.getInstance().post(VideoUploadTask.uploadVideoEvent);
		}
	}

	@Override
	public void onResult(int code, String resultString, int extra,
			Object userData) {
		Log.i("TEST", resultString);
		// Only HTTP 200 bodies are parsed. Any other status is reported with the status as
		// errorCode and the raw body as message.
		if (code == HttpURLConnection.HTTP_OK) {
			try {
				JSONObject json = new JSONObject(resultString);
				int error = ResponseParser.getErrorCode(json);
				// A nonzero error code in the body means the server refused the upload even though
				// the HTTP status was 200.
				if (error != 0) {
					VideoUploadTask.uploadStartEvent.errorCode = error;
					VideoUploadTask.uploadStartEvent.message = ResponseParser.getErrorMessage(json);
					StatsReporter.reportEvent("upload_works_fail",
							HSingApplication.getInstance()
									.getString(R.string.upload_fail) + error);
				} else {
					// A failure to parse response_data is only logged, and success is still set
					// below, so the event can then carry no video in extraObject.
					try {
						JSONObject videoJson = json.getJSONObject("response_data");
						UserInfo user = UserInfoCache.getInstance()
								.getMyUserInfo();
						// The cached user's video count goes up by one before the new video is
						// saved to the local database.
						user.videoAmount++;
						UserInfoCache.getInstance().updateUserInfo(user);
						VideoItem video = VideoItem.parseFromJson(videoJson);
						VideoUploadTask.uploadStartEvent.extraObject = video;
						UserVideoDao.getInstance(HSingApplication.getInstance())
								.save(video);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					VideoUploadTask.uploadStartEvent.success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON posts the event with parseError set and returns
				// early, so the post at the end is not reached twice.
				VideoUploadTask.uploadStartEvent.parseError = true;
				EventDispatcher.getInstance().post(VideoUploadTask.uploadStartEvent);
				return;
			}
		} else {
			VideoUploadTask.uploadStartEvent.errorCode = code;
			VideoUploadTask.uploadStartEvent.message = resultString;
			StatsReporter.reportEvent("upload_works_fail",
					HSingApplication.getInstance().getString(R.string.upload_fail)
							+ code);
		}

		// Every path except the parse failure above posts the event once here.
		EventDispatcher.getInstance().post(VideoUploadTask.uploadStartEvent);
	}
}
