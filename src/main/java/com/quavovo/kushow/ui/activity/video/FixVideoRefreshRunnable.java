package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;

class FixVideoRefreshRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoRefreshRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Skipped while finishing. subMode 1 always highlights filters. subMode 0 follows the
		// selected tab, and any other tab id highlights nothing.
		if (!activity.isFinishing()) {
			if (activity.subMode == 1) {
				FixVideoActivity.highlightFilter(activity, activity.filterIndex);
			} else if (activity.subMode == 0) {
				if (activity.selectedTabId == R.id.gridview_filter) {
					FixVideoActivity.highlightFilter(activity,
							activity.filterIndex);
				} else if (activity.selectedTabId == R.id.gridview_effect) {
					FixVideoActivity.highlightEffect(activity,
							activity.effectIndex);
				}
			}
		}
	}
}
