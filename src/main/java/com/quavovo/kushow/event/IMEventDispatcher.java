/*
 * Turns JSON events from the native IM layer into app state and listener callbacks, and sends
 * outgoing chat messages. dispatchEvent reads "method": 1 tracks the link going up or down, 2
 * stores and delivers incoming messages or notices, and 4 forwards type 202 content to notice
 * listeners. sendMessage saves a message, calls the native send and records the returned request
 * id against the local row id in messageIds or groupMessageIds, so a later result can find the
 * row; GroupChatEventDispatcher does this for groups. The link flag kept in HSingApplication
 * decides whether sendMessage sends at all.
 */
package com.quavovo.kushow.event;

import JNI.pack.AssistantInterface;
import JNI.pack.ChatGroupInterface;
import JNI.pack.IMInterface;
import JNI.pack.ProtoInterface;

import android.util.SparseArray;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.MessageStore;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.model.MessageItem;
import com.quavovo.kushow.ui.session.SessionManager;
import com.quavovo.kushow.util.IMMessageManager;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class IMEventDispatcher {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile IMEventDispatcher instance;
    private ConcurrentLinkedQueue<IMMessageListener> imListeners = new ConcurrentLinkedQueue();
    private ConcurrentLinkedQueue<SendResultListener> sendListeners = new ConcurrentLinkedQueue();
    /**
     * Receive the raw content string of method 4 events whose inner type is 202.
     */
    private ConcurrentLinkedQueue<NoticeListener> textListeners = new ConcurrentLinkedQueue();
    /**
     * Told about link changes: a NetworkStatus when the link comes up and null when
     * onConnectionClosed runs.
     */
    private ConcurrentLinkedQueue<MessageListener> logoutListeners = new ConcurrentLinkedQueue();
    /**
     * Maps the request id returned by a native friend send to the saved message row id; the map is
     * created on the first put, so the readers check for null.
     */
    private SparseArray<Long> messageIds;
    /**
     * The same mapping for group sends, read and cleared by GroupChatEventDispatcher when the
     * method 14 result arrives.
     */
    private SparseArray<Long> groupMessageIds;

    public static IMEventDispatcher getInstance() {
        if(instance == null) {
            synchronized(IMEventDispatcher.class) {
                if(instance == null) {
                    instance = new IMEventDispatcher();
                }
            }
        }

        return instance;
    }

    private void putMessageId(int requestId, long messageId) {
        if(this.messageIds == null) {
            this.messageIds = new SparseArray();
        }

        this.messageIds.put(requestId, Long.valueOf(messageId));
    }

    /**
     * Returns 0 when no map exists yet or requestId was never recorded, so 0 doubles as "not
     * found".
     */
    public long getMessageId(int requestId) {
        if(this.messageIds != null) {
            Long messageId = this.messageIds.get(requestId);
            if(messageId != null) {
                return messageId.longValue();
            }
        }

        return 0L;
    }

    public void removeMessageId(int requestId) {
        if(this.messageIds != null) {
            this.messageIds.remove(requestId);
        }

    }

    private void putGroupMessageId(int requestId, long messageId) {
        if(this.groupMessageIds == null) {
            this.groupMessageIds = new SparseArray();
        }

        this.groupMessageIds.put(requestId, Long.valueOf(messageId));
    }

    /**
     * Returns 0 for an unknown requestId; GroupChatEventDispatcher reads 0 as "no pending send"
     * and skips the status update.
     */
    public long getGroupMessageId(int requestId) {
        if(this.groupMessageIds != null) {
            Long messageId = this.groupMessageIds.get(requestId);
            if(messageId != null) {
                return messageId.longValue();
            }
        }

        return 0L;
    }

    public void removeGroupMessageId(int requestId) {
        if(this.groupMessageIds != null) {
            this.groupMessageIds.remove(requestId);
        }

    }

    /**
     * Removing first keeps each listener once and moves a re-added one to the end; null is
     * ignored.
     */
    public void addImListener(IMMessageListener listener) {
        if(listener != null) {
            this.imListeners.remove(listener);
            this.imListeners.add(listener);
        }

    }

    public void addSendListener(SendResultListener listener) {
        if(listener != null) {
            this.sendListeners.remove(listener);
            this.sendListeners.add(listener);
        }

    }

    public void removeImListener(IMMessageListener listener) {
        this.imListeners.remove(listener);
    }

    public void removeSendListener(SendResultListener listener) {
        this.sendListeners.remove(listener);
    }

    /**
     * Clears the application's link flag first; sendMessage checks isLinkConnected before sending.
     * A relogin is scheduled only when HSingApplication.counter is exactly 1; any other value only
     * logs.
     */
    public void onConnectionClosed() {
        HSingApplication.getInstance().setLinkConnected(false);
        if(HSingApplication.getInstance().counter == 1) {
            Logger.info("IMEventDispatcher", "chat close, link broken.");
            ProtoInterface protoInterface = ProtoInterface.getInstance();
            if(protoInterface != null) {
                Logger.info("IMEventDispatcher", "ready to relogin.");
                protoInterface.scheduleRelogin();
            }
        } else {
            Logger.info("IMEventDispatcher", "chat close, logout.");
        }
        Iterator<MessageListener> logListeners = this.logoutListeners.iterator();

        while(logListeners.hasNext()) {
            MessageListener listener = logListeners.next();
            listener.onMessage(null);
        }

    }

    /**
     * A missing or mistyped key throws a JSONException, which is caught and printed and ends
     * handling of the event. An unknown method or connection sub_type throws a RuntimeException
     * that reaches the caller.
     */
    public void dispatchEvent(JSONObject object) {
        Logger.info("IMEventDispatcher", "===============" + object);

        try {
            int method = object.getInt("method");
            switch(method) {
                case 1:
                    // sub_type is required here; if it is absent, getInt throws and nothing below
                    // runs. 1 means the link is up, 0 runs onConnectionClosed, and any other value
                    // throws.
                    int sub_type = object.getInt("sub_type");
                    if(sub_type == 1) {
                        //客户端连接
                        HSingApplication.getInstance().setLinkConnected(true);
                        // Sends {"name": nick} to the native layer, with an empty name when no
                        // user info of the current user is cached.
                        JSONObject nameJson = new JSONObject();
                        nameJson.put("name", UserInfoCache.getInstance().getMyUserInfo() != null ? UserInfoCache.getInstance().getMyUserInfo().nick : "");
                        IMInterface.setMyName(nameJson.toString());
                        Iterator<MessageListener> logListeners = this.logoutListeners.iterator();

                        while(logListeners.hasNext()) {
                            MessageListener listener = logListeners.next();
                            // A NetworkStatus tells logout listeners the link is up.
                            // onConnectionClosed passes null instead.
                            listener.onMessage(new NetworkStatus());
                        }
                    } else {
                        //客户端链接断开
                        if(sub_type != 0) {
                            throw new RuntimeException("subtype is not defined");
                        }

                        this.onConnectionClosed();
                    }

                    // Reached only for sub_type 0 or 1, after the link flag and the logout
                    // listeners are updated.
                    this.notifyImSubType(sub_type);
                    break;
                case 2:
                    // An event without "type" is dropped silently.
                    if(object != null && object.has("type")) {
                        int subType = 0;
                        if(object.has("sub_type")) {
                            subType = object.getInt("sub_type");
                        }

                        // A missing sub_type counts as 0; 0 or 2 marks the message online, so for
                        // example sub_type 1 gives isOnLine false.
                        boolean online = subType == 0 || subType == 2;
                        int type = object.getInt("type");
                        IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
                        // Types 98 and 101 to 103 take the notice path and are stored as
                        // MessageItems; every other type is parsed as a chat message.
                        switch(type) {
                            case 98:
                            case 101:
                            case 102:
                            case 103:
                                this.dispatchNotice(object, online);
                                break;
                            default:
                                if(object != null) {
                                    Logger.info("IMEventDispatcher", "chat immessage " + object.toString());
                                }

                                //处理聊天消息
                                IMMessage message = manager.parseMessage(object);
                                // A message that fails to parse goes on as a blank IMMessage
                                // through the blacklist check, the save and the delivery.
                                if(message == null) {
                                    message = new IMMessage();
                                }

                                // Incoming messages get read and status set to 2 before they are
                                // saved.
                                message.read = 2;
                                message.status = 2;
                                message.isOnLine = online;
                                this.handleIncomingMessage(message);
                                break;
                        }
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // The "conntent" value is JSON text, parsed here only to check its type;
                    // invalid text throws a JSONException, which is caught below.
                    if(object.has("conntent")) {
                        String content = object.getString("conntent");
                        JSONObject contentObject = new JSONObject(content);
                        // Only inner type 202 is forwarded; for example, an inner type of 201 is
                        // dropped.
                        if(contentObject != null && contentObject.has("type") && contentObject.getInt("type") == 202) {
                            this.dispatchContent(object);
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("xx");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the notice, then adds it to the session list with the online flag from dispatchEvent.
     */
    private void dispatchNotice(JSONObject object, boolean online) {
        MessageItem item = MessageItem.parseNoticeItemFromJson(object);
        MessageStore.getInstance(HSingApplication.getInstance()).insert(item);
        SessionManager.getInstance(HSingApplication.getInstance()).addSessionMessage(item.mType, item.mName, item.mUid, item.mTime, item.mBody, item.mNotifyBody, 0, online);
    }

    /**
     * Reads "conntent" again and passes the unparsed string, not the parsed object, to the notice
     * listeners.
     */
    private void dispatchContent(JSONObject object) {
        try {
            String content = object.getString("conntent");
            this.notifyText(content);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    private void notifyImSubType(int st) {
        Iterator<IMMessageListener> it = this.imListeners.iterator();

        while(it.hasNext()) {
            IMMessageListener listener = it.next();
            if(listener != null) {
                listener.onSubEvent(st);
            }
        }

    }

    private void notifyText(String body) {
        Iterator<NoticeListener> it = this.textListeners.iterator();

        while(it.hasNext()) {
            NoticeListener listener = it.next();
            if(listener != null) {
                listener.onNotice(body);
            }
        }

    }

    /**
     * Messages whose oppositeId is blacklisted in RelationManager are neither saved nor delivered.
     */
    private void handleIncomingMessage(IMMessage msg) {
        if(!RelationManager.getInstance().isBlack(msg.oppositeId)) {
            IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
            manager.saveMessage(msg);
            this.notifyImMessage(msg);
        }

    }

    /**
     * Public so callers can push a message to the IM listeners; sendMessage calls it after every
     * send attempt.
     */
    public void notifyImMessage(IMMessage msg) {
        Iterator<IMMessageListener> it = this.imListeners.iterator();

        while(it.hasNext()) {
            IMMessageListener listener = it.next();
            if(listener != null) {
                listener.onMessage(msg);
            }
        }

    }

    /**
     * mid reaches sendMessage as sid but is replaced there by the id the native call returns.
     * jsonObject must not be null: its text becomes msg.info, and it receives the "name" field in
     * sendMessage.
     */
    public void sendTextMessage(int mid, int contentType, int msgType, int interval, String body, long recipientId, String voiceFile, JSONObject jsonObject) {
        String sendText = HSingApplication.getInstance().getString(R.string.send);
        StatsReporter.reportIm(sendText);
        long time = System.currentTimeMillis();
        IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
        IMMessage msg = null;
        // A nonzero contentType creates the message with 6 in this argument, and zero creates it
        // with 7.
        if(0 == 0 && contentType != 0) {
            msg = manager.createMessage(contentType, msgType, HSingApplication.getInstance().getUid(), 6, interval, body, recipientId, time, voiceFile);
        } else {
            msg = manager.createMessage(contentType, msgType, HSingApplication.getInstance().getUid(), 7, interval, body, recipientId, time, voiceFile);
        }

        // Outgoing messages carry the current user's uid as SentMsgId and read set to 1, against
        // the 2 set on incoming ones.
        msg.SentMsgId = HSingApplication.getInstance().getUid();
        msg.read = 1;
        msg.info = jsonObject.toString();
        this.sendMessage(msg, mid, jsonObject);
    }

    /**
     * Adds the speaker name to body in place; a failure there is logged and the send continues.
     */
    public void sendMessage(IMMessage msg, int sid, JSONObject body) {
        try {
            body.put("name", msg.speakerName);
        } catch (JSONException ex) {
            Logger.debug("IMEventDispatcher", "send im message , body jon package error" + msg.toString());
            ex.printStackTrace();
        }

        // With the link down nothing is sent: the message is saved as failed and still passed to
        // the listeners.
        if(HSingApplication.getInstance().isLinkConnected()) {
            IMMessageManager manager = new IMMessageManager(HSingApplication.getInstance());
            // Saves first so that the row id exists; the id is kept in msg._id and mapped to the
            // request id the native call returns.
            long id = msg._id = manager.saveMessage(msg);
            if(msg.isGroupChat()) {
                Logger.infoIfNotNull("IMEventDispatcher", "send group text");
                Logger.debug("IMEventDispatcher", "---------yuanyuan----------" + msg.toString());
                // Group sends count only -1 as failure, while the friend branch below treats any
                // id of 0 or less as failure.
                sid = ChatGroupInterface.speekInGroup(msg.groupId, 35, msg.body, body.toString());
                Logger.debug("IMEventDispatcher", "group send " + msg.toString() + ", sentid=" + sid);
                // Lets GroupChatEventDispatcher find the row id when the method 14 result for sid
                // arrives.
                this.putGroupMessageId(sid, id);
                if(sid == -1) {
                    this.markSendFailed(msg, false);
                }
            } else {
                Logger.infoIfNotNull("IMEventDispatcher", "send friend text");
                // Recipient 10000 goes through AssistantInterface with the body alone; any other
                // recipient goes through IMInterface.talkto with the type and the JSON body.
                if(msg.oppositeId == 10000) {
                    sid = AssistantInterface.sendMessage(msg.body);
                } else {
                    sid = IMInterface.talkto(msg.oppositeId, msg.type, msg.body, body.toString());
                }

                Logger.debug("IMEventDispatcher", "send " + msg.toString() + ", sentid=" + sid);
                // Recorded for later lookup through getMessageId.
                this.putMessageId(sid, msg._id);
                if(sid <= 0) {
                    this.markSendFailed(msg, false);

                    String fail = HSingApplication.getInstance().getString(R.string.send_fail);
                    StatsReporter.reportIm(fail + "-100");
                }
            }
        } else {
            Logger.debug("IMEventDispatcher", "link broken, no send.");
            // true, because the message was never saved on this path, so markSendFailed inserts it
            // instead of updating it.
            this.markSendFailed(msg, true);
            String fail = HSingApplication.getInstance().getString(R.string.send_fail);
            StatsReporter.reportIm(fail + "-100");
        }

        // Runs on every path, so listeners see the message in its current state, failed or waiting
        // for a result.
        this.notifyImMessage(msg);
    }

    /**
     * Sets status 6. doAdd true inserts the message as new; false updates the existing row by
     * msg._id, which needs a prior save.
     */
    private void markSendFailed(IMMessage msg, boolean doAdd) {
        IMMessageManager imm = new IMMessageManager(HSingApplication.getInstance());
        msg.status = 6;
        if(doAdd) {
            imm.saveMessage(msg);
        } else {
            imm.updateMessageStatus(msg._id, msg.status);
        }

    }

    /**
     * Hands the result, the local message id and errno to every send listener;
     * GroupChatEventDispatcher calls this with errno -1 after it updates the stored status.
     */
    public void notifySendResult(boolean result, long id, int errno) {
        Iterator<SendResultListener> it;
        SendResultListener listener;
        if(this.sendListeners != null) {
            it = this.sendListeners.iterator();

            while(it.hasNext()) {
                listener = it.next();
                listener.onSendResult(result, id, errno);
            }
        }

    }
}
