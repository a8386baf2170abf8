/*
 * Hands a failed response's status, headers, body and error to a ResponseHandler listener, then
 * logs the body as text.
 */
package com.quavovo.kushow.http;

import com.quavovo.kushow.util.Logger;

import org.apache.http.Header;

class FailureRunnable implements Runnable {

	final RequestSender.ResponseHandler listener;
	final int statusCode;
	final Header[] headers;
	final byte[] body;
	final Throwable error;
	
	FailureRunnable(RequestSender.ResponseHandler listener,int statusCode,Header[] headers,byte[] body,Throwable error)
	{
		this.listener = listener;
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
		this.error = error;
	}
	
	@Override
	public void run() 
	{
		// The listener is called before logging and without a null check, so it must be non-null.
		listener.onFailureData(statusCode, headers, body,error);
		
		String res = "";
		if(body!=null)
		    res = new String(body);
		Logger.info("HttpsUtils", "failed "+" ---> "+res);
	}

}
