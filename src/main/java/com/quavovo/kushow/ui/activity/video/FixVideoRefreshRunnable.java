/*
 * Restarts the preview unless the activity is finishing: sourceMode 1 always restarts the selected
 * filter, sourceMode 0 restarts the filter or the effect, whichever grid is selected, and any
 * other mode does nothing.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;

class FixVideoRefreshRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoRefreshRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			if (activity.sourceMode == 1) {
				activity.startFilterPreview(activity.selectedFilterIndex);
			} else if (activity.sourceMode == 0) {
				if (activity.selectedGridId == R.id.gridview_filter) {
					activity.startFilterPreview(
							activity.selectedFilterIndex);
				} else if (activity.selectedGridId == R.id.gridview_effect) {
					activity.startEffectPreview(
							activity.selectedEffectIndex);
				}
			}
		}
	}
}
