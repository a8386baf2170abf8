/*
 * Finishes pending IM sends when a response arrives. dispatch reads request_id and reason, where a
 * reason of 0 means success. completeRequest looks up the message id that the IM event dispatcher
 * recorded for that request, removes the mapping, and stores status 3 or 6 for the message. When a
 * message id is found, dispatch also notifies the IM dispatcher and reports success, or failure
 * with its reason, to stats.
 */
package com.quavovo.kushow.event;

import JNI.pack.ProtoInterface;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.IMMessageManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultDispatcher {
	
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static RequestResultDispatcher instance = new RequestResultDispatcher();
	private final String TAG = "RequestResultEventDispatcher";

	private RequestResultDispatcher() {

	}

	public static RequestResultDispatcher getInstance() {
		return instance;
	}

	public void dispatch(JSONObject jsonObject) {
		int reqId;
		boolean sent = false;

        try {

        	Logger.debug("RequestResult", jsonObject.toString());
			
			reqId = jsonObject.getInt("request_id");

			int reason = jsonObject.getInt("reason");
			Logger.info("IMEventDd", "response sentid=" + reqId);
            if (reason == 0) {
            	sent = true;
            } else {
            	sent = false;
            }
            
        	long messageId = completeRequest(reqId, sent);
            
			if (messageId != 0) {
				IMEventDispatcher imDispatcher = ProtoInterface.getInstance()
						.getImEventDispatcher();
				if (imDispatcher != null) {
					imDispatcher.notifySendResult(sent, messageId, reason);
				}

				if (sent) {
					StatsReporter.reportIm(HSingApplication.getInstance().getString(R.string.send_success));
				}
				else {
					StatsReporter.reportIm(HSingApplication.getInstance().getString(R.string.send_fail) + reason);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0, and updates nothing, when there is no IM dispatcher or no recorded message for
	 * the request. Example: a successful send mapped to message 12 removes the mapping and sets
	 * message 12 to status 3. The long id is narrowed to int for the update.
	 */
	public long completeRequest(int requestId, boolean success) {
		long messageId = 0;
		IMEventDispatcher imDispatcher = ProtoInterface.getInstance().getImEventDispatcher();
		if (imDispatcher != null) {
				messageId = imDispatcher.getMessageId(requestId);
			if (messageId != 0) {
				imDispatcher.removeMessageId(requestId);
				
				int status = 6;
				if (success) {
					status = 3;
				}
				Logger.debug(TAG, "update " + messageId + "," + status);
				IMMessageManager msgManager = new IMMessageManager(HSingApplication.getInstance());
				msgManager.updateMessageStatus(Long.valueOf(messageId).intValue(), status);
				
			}
		}
		
		return messageId;
	}

}
