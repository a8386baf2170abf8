/*
 * Handles chat JSON by its method field. Method 100 builds an IMMessage, saves it, and hands it to
 * each listener's onGroupMessage. Method 101 treats the JSON as a send response: it passes the
 * JSON to RequestResultDispatcher, then to onSendResponse, and finally calls onGroupEvent(1) on
 * every listener. Any other method value, including the default of 0 when the field is missing,
 * does nothing.
 */
package com.quavovo.kushow.event;

import JNI.pack.ProtoInterface;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.util.IMMessageManager;
import com.quavovo.kushow.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知分发器
 */
public class ImMessageDispatcher{

	static ImMessageDispatcher instance = null;

	private ConcurrentLinkedQueue<GroupChatListener> listeners = new ConcurrentLinkedQueue<GroupChatListener>();

	private ImMessageDispatcher() {
	}

	public static ImMessageDispatcher getInstance() {
		if (instance == null) {
			instance = new ImMessageDispatcher();
		}
		return instance;
	}

	/**
	 * Removing before adding keeps a single entry per listener and moves a re-added listener to
	 * the end of the order.
	 */
	public void addListener(GroupChatListener listener) {
		if (listener != null) {
			listeners.remove(listener);
			listeners.add(listener);
		}
	}

	public void removeListener(GroupChatListener listener) {
		listeners.remove(listener);
	}

	public void dispatch(JSONObject jsonObject) {
		int method = 0;

		try {
			method = jsonObject.getInt("method");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Iterator<GroupChatListener> it = listeners.iterator();
		switch (method) {
		case 100:
			//CMD_TYPE_NEW_MESSAGE
			IMMessage message = parseMessage(jsonObject);
			while (it.hasNext()) {
                GroupChatListener listener = it.next();
                if (listener != null) {
                	listener.onGroupMessage(message);
                }
            }
			break;
		// RequestResultDispatcher.dispatch and then onSendResponse both call completeRequest with
		// the same request_id, in that order.
		case 101:
            //CMD_TYPE_RESPONSE
            RequestResultDispatcher.getInstance().dispatch(jsonObject);
            
            onSendResponse(jsonObject);

			while(it.hasNext()){
	            GroupChatListener listener = it.next();
				if (listener != null) {
					listener.onGroupEvent(1);
				}
			}
            
		}

	}

	/**
	 * A reason of 0 means sent, and any other value marks a failure. The IM dispatcher is notified
	 * only when completeRequest returns a nonzero message id. A missing method, request_id or
	 * reason field aborts this step and prints a stack trace.
	 */
	private void onSendResponse(JSONObject jsonObject) {
		int reqId;
		boolean sent = false;

        try {
        	int method = jsonObject.getInt("method");
			reqId = jsonObject.getInt("request_id");

			int reason = jsonObject.getInt("reason");
			Logger.info("IMEventDd", "response sentid=" + reqId);
            if (reason == 0) {
            	sent = true;
            } else {
            	sent = false;
            }
        	
        	long messageId = RequestResultDispatcher.getInstance().completeRequest(reqId, sent);
        	
            
			if (messageId != 0) {
				IMEventDispatcher imDispatcher = ProtoInterface.getInstance()
						.getImEventDispatcher();
				if (imDispatcher != null) {
					imDispatcher.notifySendResult(sent, messageId, reason);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析消息网络信息转换成IMMessage
	 */
	private IMMessage parseMessage(JSONObject jsonObj) {
		// Fields absent from the JSON keep these defaults: speaker and opposite id 10000, group 0,
		// read 2, status 2, and the current time. type is always 35, and the speaker name comes
		// from a string resource.
		IMMessage message = new IMMessage();

		int oppositeId = 10000;
		int groupId = 0;
		int subType = 0;
		String body = "";
		int read = 2;
		long timestamp = System.currentTimeMillis();

		message.speakerId = oppositeId;
		message.groupId = groupId;
		message.read = read;
		message.status = 2;
		// Each field is read only if present, so an error here comes from a wrong type. It keeps
		// the defaults for that field and every field after it.
		try {

			if(jsonObj.has("sub_type")){
				subType = jsonObj.getInt("sub_type");
			}

			if (jsonObj.has("timestamp")) {
				timestamp = jsonObj.getLong("timestamp");
			}

			if (jsonObj.has("message")) {
				body = jsonObj.getString("message");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		message.type = 35;

		message.body = body;
		message.timestamp = timestamp;
		message.oppositeId = oppositeId;

		message.speakerName = HSingApplication.getInstance().getResources().getString(R.string.gt_assistatnt);

		// A sub_type of 0, including a missing sub_type, sets isOnLine; any other value clears it.
		if(subType == 0){
			message.isOnLine = true;
		}else{
			message.isOnLine = false;

		}

		if(jsonObj.has("")){

		}

		//存入本地数据库
		IMMessageManager msgManager = new IMMessageManager(HSingApplication.getInstance());
		// Every parsed message is saved before listeners see it, so it is stored even when no
		// listener is registered.
		msgManager.saveMessage(message);

		return message;
	}
}
