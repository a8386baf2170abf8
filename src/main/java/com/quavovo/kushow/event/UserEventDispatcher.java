/*
 * Maps user JSON events to SessionListener calls. Method 1 passes the uid and the new name to
 * onText, method 2 passes the uid to onCode, and method 3 passes the uid with the from and to
 * group ids to onStatus. uid is read before the switch, so an event without it reaches no
 * listener. Other method values are ignored.
 */
package com.quavovo.kushow.event;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventDispatcher {

	private ConcurrentLinkedQueue<SessionListener> listeners = new ConcurrentLinkedQueue<SessionListener>();
	public UserEventDispatcher(){
		
	}
	
	public void dispatch(JSONObject jsonObject){
		
		try {
			int type = jsonObject.getInt("method");
			int remote_id = jsonObject.getInt("uid");
			
			switch(type){
			case 1:
				onNameChanged(remote_id, jsonObject.getString("name"));
				break;
				
			case 2:
				onUserRemoved(remote_id);
				break;
				
			case 3:
				onGroupChanged(remote_id, jsonObject.getInt("fromgroup"), jsonObject.getInt("togroup"));
				break;
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void onNameChanged(int remoteId, String name) {
		for (SessionListener listener : listeners) {
			if (listener != null) {
				listener.onText(remoteId, name);
			}
		}
	}

	private void onUserRemoved(int remoteId) {
		for (SessionListener listener : listeners) {
			if (listener != null) {
				listener.onCode(remoteId);
			}
		}
	}

	private void onGroupChanged(int uid, int fromgroupId, int togroupId) {
		for (SessionListener listener : listeners) {
			if (listener != null) {
				listener.onStatus(uid, fromgroupId, togroupId);
			}
		}
	}
	
}
