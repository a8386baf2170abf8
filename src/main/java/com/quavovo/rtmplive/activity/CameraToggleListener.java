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
		// Contribution type 2 (flowers) drives the flower arrow and type 1 the zhuan arrow.
		// Other types change neither.
		if (callbackActivity.contributionDialog.getContributionType() == 2) {
			callbackActivity.flowerArrowCheckBox.setChecked(isOn);
		} else if (callbackActivity.contributionDialog.getContributionType() == 1) {
			callbackActivity.zhuanArrowCheckBox.setChecked(isOn);
		}
    }
};
