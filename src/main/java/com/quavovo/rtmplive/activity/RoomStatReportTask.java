/*
 * Sends the same POST as RoomStatPostTask: the log, multi set to "1" and the uid go to the live
 * stats endpoint. It is built with a StartShowActivity instead, and no result callback is passed.
 */
package com.quavovo.rtmplive.activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.RequestSender;

class RoomStatReportTask implements Runnable {
	final StartShowActivity activity;
	final String log;
	RoomStatReportTask(StartShowActivity act,String l){
		activity = act;
		log = l;
	}
	@Override
	public void run() {
		String postUrl = "http://room.liveapp.example/index.php?a=rklive&m=stat";
		RequestParams params = new RequestParams();
		params.put("log", log);
		params.put("multi", "1");
		params.put("uid", HSingApplication.getInstance().getUid());
		RequestSender.sendRequest(postUrl,
				RequestSender.HttpMethod.POST, params, null, 0, null, null, 0, null);

	}
}
