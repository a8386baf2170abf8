/*
 * Sizes the activity's temp layout to the screen space below the watched view, then reloads.
 */
package com.quavovo.kushow.ui.activity.video;

import android.view.View;
import android.view.ViewTreeObserver;

import com.quavovo.kushow.util.DisplayUtil;

class SearchGoodFriendLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SearchGoodFriendActivity activity;
	final View view;

	SearchGoodFriendLayoutListener(SearchGoodFriendActivity activity,
			View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		int top = view.getTop();

		// A top of 0 is skipped and the listener stays registered; the first non-zero top removes
		// it, so the sizing runs once.
		if (top != 0) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			int screenHeight = DisplayUtil.getScreenHeight(view.getContext());
			int statusBarHeight = DisplayUtil
					.getStatusBarHeight(view.getContext());
			int actionBarHeight = DisplayUtil
					.getActionBarHeight(view.getContext());
			// Example: screen 1920, status bar 60, action bar 150 and top 300 give 1410.
			int listHeight = screenHeight - statusBarHeight - actionBarHeight
					- top;
			activity.tempLayout.getLayoutParams().height = listHeight;

			activity.reload();
		}
	}
}
