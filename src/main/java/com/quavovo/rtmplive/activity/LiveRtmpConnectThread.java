package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

class LiveRtmpConnectThread extends Thread {
	final StartShowActivity activity;

	LiveRtmpConnectThread(StartShowActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		super.run();
		// Runs after each successful join. Unlike StartRtmpConnectThread it starts no lyrics; it
		// starts the push (connect only opens the link), requests the server list, then reports.
		int ret = activity.streamer.connect(KRoomJNI.getUrl(), false,
				activity);
		activity.rtmpConnected = (ret == 0);
		activity.streamer.startPush();
		activity.requestServerList();
		String content = activity.rtmpConnected ? "connect successful" : "connect rtmp failed";
		activity.reportConnectResult(content);
	}

}
