package com.quavovo.kushow.ui.activity.video;

class FixVideoCompleteRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoCompleteRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 完成时设置进度到100%; a preview that ends before any save has no progress dialog yet
		if (activity.progressDialog != null) {
			activity.progressDialog.setProgressText("100");
		}
    }
}
