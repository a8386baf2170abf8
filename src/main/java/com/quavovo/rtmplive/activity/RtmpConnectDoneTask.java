/*
 * Runs on the UI thread after RtmpConnectThread. It hides the loading view and, only when the
 * reconnect succeeded, sends an empty text of type 7.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

class RtmpConnectDoneTask implements Runnable {
	final RtmpConnectThread parent;
	RtmpConnectDoneTask(RtmpConnectThread rct){
		parent = rct;
	}
	@Override
	public void run() {
		parent.parent.activity.hideLoading();
		if (parent.parent.activity.rtmpConnected) {
			KRoomJNI.sendTxt(0, "", 7);
		}
	}

}
