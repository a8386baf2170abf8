/*
 * Adapts loopj's AsyncHttpResponseHandler events to a RequestSender.ResultCallback and tags each
 * one with the request id and tag given at construction. Start and progress events go straight to
 * the callback when it is a ProgressCallback. Success and failure are wrapped in a SuccessPoster
 * or FailurePoster and posted to RequestSender.mainHandler.
 */
package com.quavovo.kushow.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

final class JsonResponseHandler  extends AsyncHttpResponseHandler{
	final RequestSender.ResultCallback callback;
	final int requestId;
	final Object tag;
	JsonResponseHandler(RequestSender.ResultCallback callback,int requestId,Object tag)
	{
		super();
		this.callback = callback;
		this.requestId = requestId;
		this.tag = tag;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(callback != null && callback instanceof RequestSender.ProgressCallback)
		{
			((RequestSender.ProgressCallback)callback).onStarted();
		}
	}
	
	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		super.onProgress(bytesWritten, totalSize);
		// onUploadProgress takes the total first, then the bytes written.
		if(callback != null && callback instanceof RequestSender.ProgressCallback)
		{
			((RequestSender.ProgressCallback)callback).onUploadProgress(totalSize,bytesWritten); 
		}					
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		// The status code and headers are dropped here, and SuccessPoster reports 200 in their
		// place.
		RequestSender.mainHandler.post(new SuccessPoster(this,body));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body,
			Throwable error) {
		// Headers and body are dropped; only the status code and the error reach the callback.
		RequestSender.mainHandler.post(new FailurePoster(this,error,statusCode));
	}
}
