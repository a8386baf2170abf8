/*
 * When run, reports an upload's bytes sent against its total to the task's callback, but only if
 * that callback is a ProgressCallback.
 */
package com.quavovo.kushow.http;

class ProgressPoster implements Runnable {

	final long sent;
	final UploadProgressForwarder forwarder;
	
	ProgressPoster(UploadProgressForwarder forwarder,long sent)
	{
		this.forwarder = forwarder;
		this.sent = sent;
	}
	@Override
	public void run() {
		
		if(forwarder.task.callback != null && forwarder.task.callback instanceof RequestSender.ProgressCallback)
		{
			((RequestSender.ProgressCallback)forwarder.task.callback).onUploadProgress(forwarder.total,sent); 
		}
		
	}

}
