/*
 * Routes group chat events, which are JSON objects keyed by "method", to listeners, and settles
 * the results of group message sends. Method 1 passes sub_type to the group event listeners.
 * Method 11 passes the reason and the raw JSON text to the raw listeners. Method 14 matches
 * request_id against the ids IMEventDispatcher recorded when sending, updates the stored message
 * status and reports the outcome to that dispatcher's send listeners. Other methods are ignored.
 */
package com.quavovo.kushow.event;

import JNI.pack.ProtoInterface;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.IMMessageManager;
import com.quavovo.kushow.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatEventDispatcher {

    private final String tag = "GroupChatEventDispatcher";
    private ConcurrentLinkedQueue<GroupEventListener> groupEventListeners = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue<Object> chatListeners = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue<GroupRawEventListener> errorListeners = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue<Object> pendingListeners = new ConcurrentLinkedQueue();
    private int counter = 0;
    private ArrayList<String> pendingIds = null;

    public GroupChatEventDispatcher() {
    }

    /**
     * Removing first keeps each listener in the queue once and moves a re-added one to the end of
     * the delivery order; null is ignored.
     */
    public void addGroupEventListener(GroupEventListener listener) {
        if (listener != null) {
            groupEventListeners.remove(listener);
            groupEventListeners.add(listener);
        }
    }

    public void removeGroupEventListener(GroupEventListener listener) {
        groupEventListeners.remove(listener);
    }

    public void addRawEventListener(GroupRawEventListener listener) {
        if (listener != null) {
            errorListeners.remove(listener);
            errorListeners.add(listener);
        }
    }

    public void removeRawEventListener(GroupRawEventListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * A JSONException, such as a missing "method", or a missing request_id or reason for method
     * 14, ends handling without any callback.
     */
    public void handleEvent(JSONObject object) {
    	
        boolean success = false;
        int reason = -1;
        Logger.info(tag, "===============" + object);
        
		try {
			int method = object.getInt("method");
			// sub_type defaults to 0 when the key is absent.
			int sub_type = object.has("sub_type") ? object.getInt("sub_type") : 0;
			long id;
			switch (method) {
			case 1:
				notifyGroupEvent(sub_type);
				break;

			case 11:
				// reason stays -1 when the key is absent.
				if (object.has("reason")) {
					reason = object.getInt("reason");
				}
				Iterator<GroupRawEventListener> listeners = errorListeners.iterator();
				GroupRawEventListener errorListener = null;
				while (listeners.hasNext()) {
					errorListener = listeners.next();
					if (errorListener != null) {
						errorListener.onRawEvent(reason, object.toString());
					}
				}
				break;

			case 14:
				int requestId = object.getInt("request_id");
				// Only reason 0 counts as success.
				if (object.getInt("reason") == 0) {
					success = true;
				}
				id = markRequestHandled(requestId, success);
				// 0 means no pending send was recorded for requestId, so no result is reported.
				if (id != 0L) {
					IMEventDispatcher imDispatcher = ProtoInterface.getInstance().getImEventDispatcher();
					if (imDispatcher != null) {
						imDispatcher.notifySendResult(success, id, -1);
					}
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
		}
    }

    private void notifyGroupEvent(int ev) {
        Iterator<GroupEventListener> it = groupEventListeners.iterator();

        while(it.hasNext()) {
            GroupEventListener listener = it.next();
            if(listener != null) {
                listener.onEvent(ev);
            }
        }
    }
    /**
     * Looks up the mapping for requestId and clears it, then stores status 3 on success or 6 on
     * failure. For example, request 7 mapped to row 42 with reason 0 updates row 42 to status 3
     * and returns 42.
     */
    private long markRequestHandled(int requestId, boolean success) {
        IMEventDispatcher imDispatcher = ProtoInterface.getInstance().getImEventDispatcher();
        long id = 0L;
        if (imDispatcher != null) {
        	id = imDispatcher.getGroupMessageId(requestId);
            if (id != 0L) {
            	imDispatcher.removeGroupMessageId(requestId);
                int status = success ? 3 : 6;
                Logger.debug(tag,  "update " + id + ","+status);
                IMMessageManager imm = new IMMessageManager(HSingApplication.getInstance());
                imm.updateMessageStatus(Long.valueOf(id).intValue(), status);
            }
        }
        return id;
    }
}
