/*
 * Passes a successful response's raw status, headers and body to a ResponseHandler listener. It
 * then shows the message as a toast when the body's JSON error code is 20000, and logs the body
 * whole.
 */
package com.quavovo.kushow.http;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.views.MessageToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SuccessRunnable implements Runnable {

	final RequestSender.ResponseHandler listener;
	final int statusCode;
	final Header[] headers;
	final byte[] body;
	
	SuccessRunnable(RequestSender.ResponseHandler listener,int statusCode,Header[] headers,byte[] body)
	{
		this.listener = listener;
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
	}
	
	@Override
	public void run() 
	{
		// Called first and without a null check, so a null listener throws before the toast or the
		// log.
		listener.onSuccessData(statusCode, headers, body);
		
		String res = "";
		if(body!=null)
		    res = new String(body);
		 //全局提示
		 try {
			// Bodies that are not JSON objects, including empty ones, throw here and only skip the
			// toast.
			JSONObject json = new JSONObject(res);
			 int code = ResponseParser.getErrorCode(json);
			 if(code == 20000) {
				 String message = ResponseParser.getErrorMessage(json);
				 if(message != null)
					 MessageToast.showText(HSingApplication.getInstance(), message);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unlike SuccessPoster, this logs the body on one line whatever its length.
		Logger.info("HttpsUtils", "success "+" ---> "+res);
	}

}
