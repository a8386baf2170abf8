package com.quavovo.kushow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavovo.kushow.util.Logger;

/**
 * Started with the app's other services and stopped as soon as a screen is created, so it runs
 * only while the process lives without one. Not bindable.
 */
public class FService extends Service {
	private final String logTag = getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "onStartCommand startId=" + startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.info(logTag, "onDestroy");
		super.onDestroy();
	}
}
