/*
 * Posts the native room report to the stats endpoint with the user's uid. No callback is passed,
 * so the reply is not handled.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.RequestSender;

class RoomReportTask implements Runnable {
	final StartShowActivity activity;
	RoomReportTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		String postUrl = "http://room.liveapp.example/index.php?a=rkroom&m=stat";
		
		RequestParams params = new RequestParams();
		
		// When roomId is -1 the rid field is left out, and only content and uid are sent.
		if (activity.roomId != -1) {
			params.put("rid", activity.roomId);
		}
		params.put("content", KRoomJNI.getReportContent());
		params.put("uid", HSingApplication.getInstance().getUid());
		
		RequestSender.sendRequest(postUrl,
				RequestSender.HttpMethod.POST, params, null, 0, null, null, 0, null);
	}
}
