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
		// Unlike StartRtmpConnectThread, this neither starts push nor lyrics. It requests the
		// server list, then reports the result.
		int ret = activity.cameraFilter.connect(KRoomJNI.getUrl(), false,
				activity);
		activity.cachedFlag = (ret == 0);
		activity.requestServerList();
		String content = activity.cachedFlag ? "connect successful" : "connect rtmp failed";
		activity.reportConnectResult(content);
	}

}
