package com.quavovo.rtmplive.activity;

class ViewUpdateTask implements Runnable {
	final StartShowActivity activity;
	ViewUpdateTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		// Shows the call-friend text and its close button; the text grows in, then bobs.
		activity.liveController.scaleInBoth(activity.callFriendText,
				activity.closeCallFriendButton);
	}
}
