/*
 * Toggles the overlays. On true the top layout slides out upward and the bottom turns INVISIBLE
 * but keeps its space. On false the top slides back in and the bottom shows again.
 */
package com.quavovo.rtmplive.activity;

import android.view.View;

import com.quavovo.rtmplive.callback.StateListener;

class ViewVisibilityListener implements StateListener {
	final StartShowActivity activity;
	ViewVisibilityListener(StartShowActivity act){
		activity = act;
	}
	@Override
	public void onStateChanged(boolean flag) {
		if (flag) {
			activity.liveController.slideOutUp(activity.topLayout);
			activity.bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			activity.liveController.slideInDown(activity.topLayout);
			activity.bottomLayout.setVisibility(View.VISIBLE);
		}
	}

}
