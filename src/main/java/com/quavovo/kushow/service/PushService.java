package com.quavovo.kushow.service;

import android.content.Intent;

/**
 * Started and stopped with the app's other services. Push messages themselves reach the app as
 * broadcasts to GeTuiPushReceiver. Restarted by the system if killed while started. Not bindable.
 */
public class PushService extends FService {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
}
