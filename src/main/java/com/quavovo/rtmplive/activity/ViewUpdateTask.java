package com.quavovo.rtmplive.activity;

class ViewUpdateTask implements Runnable {
	final StartShowActivity activity;
	ViewUpdateTask(StartShowActivity act){
		activity = act;
	}
	@Override
	public void run() {
		// Rebinds the call-friend text and its close button through liveController.
		activity.liveController.bindCallFriend(activity.callFriendText,
				activity.closeCallFriendButton);
	}
}
