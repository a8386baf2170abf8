/*
 * Sends one blocking HTTP POST through Apache HttpClient when run, then posts the status and body
 * text to RequestSender.mainHandler as a PostResultPoster. The payload is either the raw body
 * string or, when params is given, a URL-encoded form built from its entries. Each run creates a
 * fresh client with 30-second connect and read timeouts and shuts it down in finally, so tasks
 * share no connection state.
 */
package com.quavovo.kushow.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class PostTask implements Runnable {

	final String url;
	/**
	 * A raw map whose keys and values are read as Strings. When it is non-null, it replaces body
	 * entirely.
	 */
	final HashMap params;
	final String body;
	final RequestSender.ResultCallback callback;
	final int requestId;
	final Object tag;

	PostTask(
	String url,HashMap params,String body,RequestSender.ResultCallback callback, int requestId,Object tag)
	{
		this.url = url;
		this.params = params;
		this.body = body;
		this.callback = callback;
		this.requestId = requestId;
		this.tag = tag;
	}
	
	@Override
	public void run() {
		
		DefaultHttpClient httpClient = null;
		try{
			HttpPost httpRequest = new HttpPost(this.url);
			if(this.params == null)
			{
				// Used only when params is null; the body is sent as UTF-8 text.
				StringEntity entity = new StringEntity(this.body,HTTP.UTF_8);
			    httpRequest.setEntity(entity); 
			}
			else
			{
				List<NameValuePair> nps = new ArrayList<NameValuePair>();
			    Set<Map.Entry<String, String>> set = this.params.entrySet();  
			    for(Map.Entry<String, String> entry : set) { 
				    	nps.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			    }
		         // Fields follow the map's iteration order, which a HashMap does not fix.
		         httpRequest.setEntity(new UrlEncodedFormEntity(nps, HTTP.UTF_8));
			}
		    BasicHttpParams httpParameters = new BasicHttpParams();
			final int connectionTimeout = 30 * 1000; //30秒
			HttpConnectionParams.setConnectionTimeout(httpParameters,connectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters,connectionTimeout);
	         httpClient = new DefaultHttpClient(httpParameters);	
	         // Set on the client's own params, so it applies to every request this client sends.
	         HttpProtocolParams.setUserAgent(httpClient.getParams(), HttpHelper.getUserAgent());
	         HttpResponse response = httpClient.execute(httpRequest);  
	           
	         int statusCode = response.getStatusLine().getStatusCode();
	         // The whole entity is read before posting, so the callback gets the complete body as
	         // one string.
	         String responseString = EntityUtils.toString(response.getEntity()); 
	         
	         // Any completed exchange is reported whatever its status; for example, a 500 arrives
	         // as status 500 with the error page text.
	         RequestSender.mainHandler.post(new PostResultPoster(this,statusCode,responseString));
		}
		catch(Exception e)
		{
			// On any exception the callback sees status 0 and the exception message, as for uploads.
			e.printStackTrace();
			RequestSender.mainHandler.post(new PostResultPoster(this,0,e.getMessage()));
		}
		finally
		{
			if(httpClient != null)
			{
				// Runs on success and failure alike. The null check covers an exception thrown
				// before the client was built, such as an invalid URL in the HttpPost constructor.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
	}
		
}
