package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.util.TimeFormatter;

/**
 * Adds one to timeLong and splits it through TimeFormatter.splitDuration into three fields joined
 * by colons. It then reposts the activity's updateTask to run again after 1000 ms.
 */
class ShowTimerTask implements Runnable {
	final StartShowActivity activity;
	ShowTimerTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		activity.timeLong++;
		long[] res = TimeFormatter.splitDuration(activity.timeLong);
		activity.playTimeText.setText(activity.decimalFormat.format(res[0]) + ":" + activity.decimalFormat.format(res[1])+ ":" + activity.decimalFormat.format(res[2]));						
		activity.handler.postDelayed(activity.updateTask, 1000);
	}
	
}
