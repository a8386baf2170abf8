package com.quavovo.kushow.ui.activity.video;

class FixVideoCompleteRunnable implements Runnable {
	final FixVideoActivity activity;

	FixVideoCompleteRunnable(FixVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 完成时设置进度到100%
		activity.progressDialog.setProgressText("100");
    }
}
