/*
 * Captures every argument of RequestSender.sendRequest so the call can be queued and made later,
 * when run. Only references are held, so any change to the params or headers objects before run is
 * seen at send time.
 */
package com.quavovo.kushow.http;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

final class RequestRunnable implements Runnable {

	final String url;
	final RequestSender.HttpMethod method;
	final RequestParams params;
	final RequestSender.ResultCallback callback;
	final int requestId;
	final Object tag;
	final RequestSender.ResponseHandler listener;
	final int timeout;
	final HashMap headers;
	
	RequestRunnable(String url,RequestSender.HttpMethod method,RequestParams params,RequestSender.ResultCallback callback, int requestId,Object tag,RequestSender.ResponseHandler listener,int timeout,HashMap headers)
	{
		this.url = url;
		this.method = method;
		this.params = params;
		this.callback = callback;
		this.requestId = requestId;
		this.tag = tag;
		this.listener = listener;
		this.timeout = timeout;
		this.headers =headers;
	}
	
	@Override
	public void run() 
	{
		RequestSender.sendRequest(this.url, this.method,this.params,this.callback,this.requestId,this.tag,this.listener,this.timeout,this.headers);
	}

}
