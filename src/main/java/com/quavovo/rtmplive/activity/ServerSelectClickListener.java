/*
 * Switches the push to a server picked in the popup. It stops the push and the lyrics, posts the
 * streamer log in the background, shows the loading layout, then reconnects on a new
 * RtmpConnectThread.
 */
package com.quavovo.rtmplive.activity;

import JNI.pack.KRoomJNI;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.rtmplive.customview.LiveShowLoading;

class ServerSelectClickListener implements View.OnClickListener {
	final StartShowActivity activity;
	ServerSelectClickListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onClick(View v) {
		activity.serverPopup.dismiss();
		// The row's tag holds its index into serverBean's URL list, so a missing or non-Integer
		// tag throws.
		int pos = (Integer) v.getTag();

		final String url = activity.serverBean.getUrls().get(pos).getUrl();
		activity.streamer.stopPush();
		activity.stopLyricThread();
		final String log = activity.streamer.collectLog();
		ExecutorManager.getInstance().executeLong(new RoomStatPostTask(this,log));
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.loadingText.setText(activity.getString(R.string.connect_change));
		LiveShowLoading loadImage = (LiveShowLoading) activity.loadingLayout.getChildAt(0);
		loadImage.setVisibility(View.VISIBLE);
		KRoomJNI.sendTxt(0, "", 6);
		// The connect blocks, so it runs off the UI thread. RtmpConnectDoneTask later hides the
		// loading view.
		new RtmpConnectThread(this,url).start();

	}
}
