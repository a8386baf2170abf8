/*
 * Builds IMMessage objects for incoming and outgoing chat messages, stores them through
 * IMMessageDao and pushes stored ones into SessionManager. parseMessage turns a peer's JSON
 * payload into a message, createMessage fills one from explicit fields for the local user, and
 * saveMessage inserts a message, copies the row id into it and then updates the session list.
 * History pages are loaded off the calling thread by handing a LoadMessagesTask to
 * ExecutorManager.
 */
package com.quavovo.kushow.util;

import android.content.Context;

import com.quavovo.kushow.R;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.model.IMMessage;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.ui.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageManager {

    private final String tag = "IMMessageManager";

    private Context context;

    /**
     * Created on first use by getMessageStore and reused for status updates; saveMessage and
     * deleteMessage fetch the DAO directly instead.
     */
    private IMMessageDao messageStore;

    public IMMessageManager(Context ctx) {
        this.context = ctx;
    }

    private IMMessageDao getMessageStore() {
        if (messageStore == null) {
            messageStore = IMMessageDao.getInstance(this.context.getApplicationContext());
        }
        return messageStore;
    }

    /**
     * 处理对方的消息
     */
    public IMMessage parseMessage(JSONObject msgObject) {
        // Returns null for a null object or when any present field has the wrong type; each absent
        // top-level key falls back to 0 or an empty string.
        if (msgObject != null) {
            try {
                int uid = 0;
                if (msgObject.has("uid")) {
                    uid = msgObject.getInt("uid");
                }

                String name = "";
                if (msgObject.has("name")) {
                    name = msgObject.getString("name");
                }

                int type = 0;
                if (msgObject.has("type")) {
                    type = msgObject.getInt("type");
                }

                long timestamp = 0;
                if (msgObject.has("timestamp")) {
                    timestamp = msgObject.getLong("timestamp");
                }

                String body = "";
                if (msgObject.has("body")) {
                    body = msgObject.getString("body");
                }

                // info holds a nested JSON string; the speaker name comes from its name field,
                // else from user.nick. If info is not valid JSON, or lacks both name and user, a
                // JSONException is thrown and the whole parse returns null.
                String info = "";
                String speakerName = "";
                if (msgObject.has("info")) {
                    info = msgObject.getString("info");
                    JSONObject infoObj = new JSONObject(info);
                    if (infoObj.has("name")) {
                        speakerName = infoObj.getString("name");
                    }

                    if (speakerName.isEmpty()) {
                        JSONObject userObj = infoObj.getJSONObject("user");
                        speakerName = userObj.getString("nick");
                    }
                }

                IMMessage message = new IMMessage();
                // Both ids are set to the sender's uid, so the conversation is keyed by that peer.
                message.oppositeId = uid;
                message.speakerId = uid;
                message.number = name;
                message.info = info;
                message.speakerName = speakerName;
                message.type = type;
                message.timestamp = timestamp;

                // A missing or zero timestamp is replaced by the local receive time in
                // milliseconds.
                if (message.timestamp == 0) {
                    message.timestamp = System.currentTimeMillis();
                }

                // Only types accepted by MessageCodes.isAlertCode keep their body; any other type
                // gets the text of R.string.version_too_low_to_immessage instead.
                if (MessageCodes.isAlertCode(message.type)) {
                    message.body = body;
                } else {
                    message.body = context.getResources().getString(R.string.version_too_low_to_immessage);
                }

                return message;

            } catch (JSONException e) {
                Logger.info(tag, "Error in parser json to immessage.");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 处理自己的消息
     */
    public IMMessage createMessage(int groupId, int oppositeId, int speakerId, int status, int type,
                                   String body, long fileTag, long timestamp, String speakerName) {
        // Unlike parseMessage, number and info are left unset and the body is kept exactly as
        // given.
        IMMessage message = new IMMessage();
        message.oppositeId = oppositeId;
        message.groupId = groupId;
        message.speakerId = speakerId;

        message.type = type;
        message.status = status;
        message.body = body;
        message.fileTag= fileTag;
        message.speakerName = speakerName;
        message.timestamp = timestamp == 0 ? System.currentTimeMillis() : timestamp;
        // Status 2 also sets read to 2; any other status keeps IMMessage's default read value.
        if (message.status == 2) {
            message.read = 2;
        }
        return message;
    }

    /**
     * 同时写到界面上和数据库中。
     */
    public long saveMessage(IMMessage message) {
        // Returns the new row id, or 0 when the message is null or the insert returns 0; the id is
        // stored on the message before notifyMessage, so the session update only sees saved
        // messages.
        if (message != null) {
            IMMessageDao store = IMMessageDao.getInstance(this.context);
            long resultId = store.insert(message);
            if (resultId != 0) {
                message._id = resultId;
                notifyMessage(message);
                return resultId;
            }
        }
        return 0;
    }

    private void notifyMessage(IMMessage message) {
        // notifyBody joins speaker and body, e.g. speaker "Sam" and body "hi" give "Sam: hi".
        message.notifyBody = message.speakerName + ": " + message.body;
        SessionManager.getInstance(this.context).addSessionMessage(message.type, message.speakerName, message.oppositeId, message.timestamp, message.body, message.notifyBody, message.speakerId, message.isOnLine);
    }

    /**
     * Returns the count from deleteById, or 0 when no DAO instance is available.
     */
    public int deleteMessage(long id) {
        IMMessageDao store = IMMessageDao.getInstance(this.context);
        if (store != null) {
            return store.deleteById(id);
        }
        return 0;
    }

    public int updateMessageStatus(long id, int status) {
        return getMessageStore().updateStatus(id, status);
    }

    /**
     * Runs a LoadMessagesTask on the short-task executor; the result arrives later as a
     * ResponseEvent carrying eventId, not as a return value.
     */
    public static void loadMessagesAsync(int eventId, int peerId, long startTime, boolean showLoading) {
        ExecutorManager.getInstance().executeShort(new LoadMessagesTask(eventId, peerId, startTime, showLoading));
    }

}
