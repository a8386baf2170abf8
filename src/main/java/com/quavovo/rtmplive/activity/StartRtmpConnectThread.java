/*
 * On its own thread, connects the streamer to the native room URL and records success when connect
 * returns 0. It starts the push and the lyric thread either way, then reports the result text.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

class StartRtmpConnectThread extends Thread {
	final StartShowActivity activity;
	StartRtmpConnectThread(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		super.run();
		int ret = activity.streamer.connect(KRoomJNI.getUrl(), false, activity);
		activity.rtmpConnected = (ret == 0);
		activity.streamer.startPush();
		activity.startLyricThread();
		String result = activity.rtmpConnected ? "connect successful" : "connect rtmp failed";
		activity.reportConnectResult(result);
	}

}
