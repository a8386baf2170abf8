package com.quavovo.kushow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavovo.kushow.util.Logger;

/**
 * Started and stopped with the app's other services. Push messages themselves reach the app as
 * broadcasts to GeTuiPushReceiver. Restarted by the system if killed while started. Not bindable.
 */
public class PushService extends Service {
	private final String logTag = "PushService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "onStartCommand startId=" + startId);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.info(logTag, "onDestroy");
		super.onDestroy();
	}
}
