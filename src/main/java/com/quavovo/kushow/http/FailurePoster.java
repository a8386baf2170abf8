/*
 * Delivers a failed request's outcome to a JsonResponseHandler's callback when run, passing the
 * status code and the error's text.
 */
package com.quavovo.kushow.http;

import com.quavovo.kushow.util.Logger;

class FailurePoster implements Runnable {

	final JsonResponseHandler handler;
	final Throwable error;
	final int statusCode;
	
	FailurePoster(JsonResponseHandler handler,Throwable error,int statusCode)
	{
		this.handler = handler;
		this.error = error;
		this.statusCode = statusCode;
	}
	
	@Override
	public void run() {
		
		if(handler.callback != null)
		{
			String res = "";
			// A null error is reported as an empty string. Without a callback, nothing is
			// delivered or logged.
			if(error!=null)
				res = error.toString();
			
			handler.callback.onResult(statusCode, res,handler.requestId,handler.tag);
			
			Logger.info("HttpsUtils",  "failed "+" ---> "+res);
			
		}
		
	}

}
