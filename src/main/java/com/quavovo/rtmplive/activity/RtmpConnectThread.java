package com.quavovo.rtmplive.activity;

class RtmpConnectThread extends Thread {
	final ServerSelectClickListener parent;
	final String url;
	RtmpConnectThread(ServerSelectClickListener ssc,String url){
		parent = ssc;
		this.url = url;
	}
	@Override
	public void run() {
		super.run();
		// Blocking connect to the chosen URL. Return 0 sets rtmpConnected; push and lyrics restart
		// even when it fails.
		int ret = parent.activity.streamer.connect(url, true, parent.activity);
		parent.activity.rtmpConnected = (ret == 0);
		parent.activity.streamer.startPush();
		parent.activity.startLyricThread();
		parent.activity.runOnUiThread(new RtmpConnectDoneTask(this));
	}

}
