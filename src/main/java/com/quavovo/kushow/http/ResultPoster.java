/*
 * Delivers an UploadTask's result to its callback when run, unless RequestSender.pendingTask has
 * been cancelled by then.
 */
package com.quavovo.kushow.http;

class ResultPoster implements Runnable {

	final UploadTask task;
	final int statusCode;
	final String response;
	final Object tag;
	
	ResultPoster(UploadTask task,int statusCode,String response,Object tag)
	{
		this.task = task;
		this.statusCode = statusCode;
		this.response = response;
		this.tag = tag;
	}

	@Override
	public void run() {
		
		if(RequestSender.pendingTask.isCancelled())
			return;
		
		// The tag is the one chosen in UploadTask.execute, which may be the response's ETag
		// headers rather than the task's own etag.
		if(task.callback != null)
			task.callback.onResult(statusCode, response,task.requestId,tag); 	
	}
	
}
