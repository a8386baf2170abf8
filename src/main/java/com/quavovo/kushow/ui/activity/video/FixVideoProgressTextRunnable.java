/*
 * Writes the activity's progressValue, cut to a whole number, into the progress dialog's text;
 * 42.7 becomes "42".
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.R;

class FixVideoProgressTextRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoProgressTextRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String percentStr = String.format(activity.getResources().getString(
				R.string.fix_effect_progress_d), (int)activity.progressValue)+"%";
		// progressDialog must be non-null when this runs.
		activity.progressDialog.setProgressText(String.valueOf((int)activity.progressValue));
	}
}
