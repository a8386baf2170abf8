/*
 * Turns each UploadEntity progress count into a ProgressPoster on RequestSender.mainHandler,
 * paired with the total fixed when the upload was set up.
 */
package com.quavovo.kushow.http;

class UploadProgressForwarder implements UploadEntity.ProgressListener {

	final UploadTask task;
	final long total;
	
	UploadProgressForwarder(UploadTask task,long total)
	{
		this.task = task;
		this.total = total;
	}
	
	public void onProgress(long progress) {
		RequestSender.mainHandler.post(new ProgressPoster(this, progress));
	}

}
