package com.quavovo.rtmplive.activity;

import com.quavovo.rtmplive.callback.StateListener;

class CameraToggleListener implements StateListener {
	final StartShowActivity callbackActivity;
	CameraToggleListener(StartShowActivity act){
		callbackActivity = act;
	}
	@Override
    public void onStateChanged(boolean isOn) {
		// Chat is hidden while the state is on.
		callbackActivity.setChatVisible(!isOn);
		// Gift type 2 drives the flower arrow and type 1 the zhuan arrow. Other types change
		// neither.
		if (callbackActivity.pendingGiftDialog.getGiftType() == 2) {
			callbackActivity.flowerArrowCheckBox.setChecked(isOn);
		} else if (callbackActivity.pendingGiftDialog.getGiftType() == 1) {
			callbackActivity.zhuanArrowCheckBox.setChecked(isOn);
		}
    }
};
