/*
 * Uploads a collected streamer log by POST to the live stats endpoint, with the fields log, multi
 * set to "1", and uid. No result callback is passed. ServerSelectClickListener queues this task
 * before switching servers.
 */
package com.quavovo.rtmplive.activity;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.http.RequestSender;

class RoomStatPostTask implements Runnable {
	final ServerSelectClickListener parent;
	final String log;
	RoomStatPostTask(ServerSelectClickListener ssc,String l) {
		parent = ssc;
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
