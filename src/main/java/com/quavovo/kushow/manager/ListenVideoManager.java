/*
 * Reports a video play to the server and, on success, posts an event carrying the video id.
 * requestListenVideo sends a GET to the index URL with the user's uid and token, tagged with
 * LISTEN_VIDEO and a bundle of the video id and caller flag; onResult, the RequestSender callback,
 * parses the reply and switches on that request code.
 */
package com.quavovo.kushow.manager;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenVideoManager implements RequestSender.ResultCallback {
	
	private static ListenVideoManager instance;
	
	private static final int LISTEN_VIDEO = 1;

	public static ListenVideoManager getInstance() {
		if (instance == null) {
			synchronized (ListenVideoManager.class) {
				if (instance == null) {
					instance = new ListenVideoManager();
				}
			}
		}
		return instance;
	}

	private ListenVideoManager() {
	}
	
	public void requestListenVideo(int videoId, int fromActivity) {
	    RequestParams params = new RequestParams();
	    params.put("action", "ListenVideo");
	    params.put("uid", HSingApplication.getInstance().getUid());
	    params.put("token", HSingApplication.getInstance().getToken());
	    params.put("videoId", videoId);
	    
		// The bundle travels with the request so onResult can read video_id and from_activity back
		// without any stored state.
		Bundle bundle = new Bundle();
		bundle.putInt("video_id", videoId);
		bundle.putInt("from_activity", fromActivity);

	    RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
				this, LISTEN_VIDEO, bundle);
	}
	
	@Override
	public void onResult(int httpStatussCode, String responseResult, int requestCode, Object obj) {
		// A reply that isn't valid JSON leaves success false, so no event is posted.
		boolean success = false;
		try {
			JSONObject responseJson = new JSONObject(responseResult);
			success = ResponseParser.isSuccess(responseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		switch (requestCode) {
		case LISTEN_VIDEO:
			if (success) {
				Bundle bundle = (Bundle)obj;
				int videoId = bundle.getInt("video_id");
				EventDispatcher.ResponseEvent event = null;
				// A from_activity of 1 posts event code 8001; any other value posts 8002.
				if (bundle.getInt("from_activity") == 1) {
					event = new EventDispatcher.ResponseEvent(8001);
				} else {
					event = new EventDispatcher.ResponseEvent(8002);
				}
				event.success = true;
				event.data = videoId;
				EventDispatcher.getInstance().post(event);
			}
			break;
		}	
	}
	
}
