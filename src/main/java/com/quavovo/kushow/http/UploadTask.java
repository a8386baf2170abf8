/*
 * Performs a POST or PUT upload of a string or byte array as a Callable, streaming it through
 * UploadEntity so that progress and cancellation apply per block. Cancellation is read from the
 * static RequestSender.pendingTask, both around the request and inside the entity. A finished or
 * failed upload is posted to RequestSender.mainHandler as a ResultPoster, while a cancelled one
 * returns 0 and posts nothing.
 */
package com.quavovo.kushow.http;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class UploadTask implements Callable {

	final String url;
	final byte[] bytes;
	final String body;
	final RequestSender.ResultCallback callback;
	/**
	 * A raw map of extra request headers; entries with null values are skipped.
	 */
	final HashMap headers;
	/**
	 * Passed to the callback as the tag, unless it is exactly the string "ETag", which asks for
	 * the response's ETag headers instead.
	 */
	final Object etag;
	final int requestId;
	final RequestSender.HttpMethod method;
	
	UploadTask(RequestSender.HttpMethod method, String url, String body,  byte[] bytes,RequestSender.ResultCallback callback,HashMap headers,Object etag,int requestId)
	{
		this.method = method;
		this.url = url;
		this.body = body;
		this.bytes = bytes;
		this.callback = callback;
		this.headers = headers;
		this.etag = etag;
		this.requestId = requestId;
	}
	

	/**
	 * Returns execute's Integer: 0 when cancelled, 1 otherwise.
	 */
	public Object call() throws IOException
	{
		return execute();
	}
	
	public Integer execute() throws IOException {
		HttpResponse response = null;
		String errMsg = null;
		try {
			HttpEntityEnclosingRequestBase httpRequest = null;
			// Methods are compared by getValue, and anything other than POST is sent as PUT.
			if(this.method.getValue().equals(RequestSender.HttpMethod.POST.getValue()))
				httpRequest = new HttpPost(this.url);
			else
				httpRequest = new HttpPut(this.url);
			
			HttpEntity entity = null;
			if(this.body != null)
				entity = new StringEntity(this.body, "UTF-8");
			// Checked after body, so when both are set, the byte array is what gets sent.
			if(this.bytes != null)
				entity = new ByteArrayEntity(this.bytes);

			// Read before wrapping, so the forwarder can pair each sent count with this length,
			// for example 2048 of 8192.
			long total = entity.getContentLength();
			UploadEntity reqEntity = new UploadEntity(RequestSender.pendingTask,entity, new UploadProgressForwarder(this,total));
			httpRequest.setEntity(reqEntity); 
			BasicHttpParams httpParameters = new BasicHttpParams();
			final int connectionTimeout = 60 * 1000; //60秒
			HttpConnectionParams.setConnectionTimeout(httpParameters,connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters,connectionTimeout);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpProtocolParams.setUserAgent(httpClient.getParams(), HttpHelper.getUserAgent());
			
			if(this.headers!= null)
			{
				 Set<String> keys = this.headers.keySet();
				 for (String key : keys) {
					 String value = (String)this.headers.get(key);
					 if(value != null)
						 httpRequest.addHeader(key, value);
				 }
			}
			
			// Returning here, or after execute, skips the ResultPoster, so the callback never
			// hears of a cancelled upload.
			if(RequestSender.pendingTask.isCancelled())
			{	
                 Log.i("UploadManager", "cancelled before execute " );
				return 0;
			}
			response = httpClient.execute(httpRequest);  
			// Catches a cancellation that happened while the body was being written or while the
			// server was answering.
			if(RequestSender.pendingTask.isCancelled())
			{
                 Log.i("UploadManager", "cancelled after execute " );
				return 0;
			}
		} catch (Exception e) {
			// Any failure in the block above is reported below as status 0, with the exception's
			// message as the response text; that message may itself be null.
			Log.i("UploadManager", "Exception "+e.getMessage());
			e.printStackTrace();
			errMsg = e.getMessage();
		}

		// The status stays 0 whenever no response arrived, for example after a connect timeout of
		// the 60 seconds set above.
		int statusCode = 0;
		if(response != null)
			statusCode = response.getStatusLine().getStatusCode();
		String responseString = null;
		if(response == null) {
			if(errMsg == null)
				responseString = null;
			else
				responseString = errMsg;
		}
		else {
			// This read is outside the try. An IOException here is reported with its message as
			// the response.
			try {
				responseString = EntityUtils.toString(response.getEntity()); 
			} catch (IOException e) {
				Log.i("UploadManager", "Exception "+e.getMessage());
				responseString = e.getMessage();
			}
		}
		
		// When the caller asks for "ETag", hand back the response's ETag headers instead of the tag
		Object tag = this.etag;
		if(response != null &&  "ETag".equals(this.etag)){
			 // getHeaders returns a Header array, so in this case the callback receives an array
			 // rather than a string.
			 Object objetag = response.getHeaders("ETag");
			 if(objetag != null)
				 tag = objetag;
		}

		// Posted for every outcome that was not cancelled, including failures with status 0.
		RequestSender.mainHandler.post(new ResultPoster(this,statusCode,responseString,tag));
		// 1 means a result was posted, whatever the HTTP status.
		return 1;
	}
}
