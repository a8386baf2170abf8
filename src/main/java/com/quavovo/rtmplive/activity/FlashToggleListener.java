/*
 * Reacts to the flash switch. If the device reports the camera flash feature, the camera view
 * flips its flash; otherwise a toast is shown.
 */
package com.quavovo.rtmplive.activity;

import android.widget.CompoundButton;

class FlashToggleListener implements CompoundButton.OnCheckedChangeListener {
	final StartShowActivity activity;
	FlashToggleListener(StartShowActivity act){
		activity = act;
	}
    @Override  
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
      // The feature is checked on every change. isChecked is not read, so toggleFlash runs for
      // either switch state.
      boolean flag = activity.getPackageManager()
  			.hasSystemFeature("android.hardware.camera.flash");
      if (!flag) {
      	activity.showToast("不能开启闪光灯");
      } else {
      	activity.cameraSurfaceView.toggleFlash();
      }
      
    }  
      
}
