/*
 * Delivers a PostTask's status code and response text to its callback, if any, with the task's
 * request id and tag.
 */
package com.quavovo.kushow.http;

class PostResultPoster implements Runnable {

	final PostTask task;
	final int statusCode;
	final String response;
	
	PostResultPoster(PostTask task,int statusCode,String response)
	{
		this.task = task;
		this.statusCode = statusCode;
		this.response = response;
	}

	@Override
	public void run() {
		
		if(task.callback != null)
			task.callback.onResult(statusCode, response,task.requestId,task.tag); 
		
	}
	
}
