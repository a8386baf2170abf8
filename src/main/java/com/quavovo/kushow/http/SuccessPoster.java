/*
 * Delivers a successful JsonResponseHandler response to its callback as text, then shows a toast
 * when the body's error code is 20000, and logs the body in pieces.
 */
package com.quavovo.kushow.http;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.views.MessageToast;

import org.json.JSONException;
import org.json.JSONObject;

class SuccessPoster implements Runnable {

	final JsonResponseHandler handler;
	final byte[] body;
	
	SuccessPoster(JsonResponseHandler handler,byte[] body)
	{
		this.handler = handler;
		this.body = body;
	 }
	@Override
	public void run() {
		
		if(handler.callback != null)
		{
			String res = "";
			if(body!=null)
				res = new String(body);
			
			// The status is the literal 200 because the real code is not passed in. The callback
			// runs before any toast.
			handler.callback.onResult(200, res,handler.requestId,handler.tag);
			
			//全局提示
			 try {
				// A body that is not a JSON object lands in the catch and only skips the toast.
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
			
			// Log the response in chunks of 1000 characters
			int lines = res.length() / 1000;
			for(int i = 0;i<lines;i++)
			{
				Logger.info("HttpsUtils", "success "+" ---> "+res.substring(i * 1000,i * 1000 + 1000));
			}
			if(res.length() % 1000 != 0)
			{
				Logger.info("HttpsUtils", "success "+" ---> "+res.substring(lines * 1000,res.length()));
			}
		}
		
	}

}
