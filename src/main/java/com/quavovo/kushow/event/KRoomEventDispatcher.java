/*
 * Translates room events, which are JSON objects keyed by "method" from 600 to 623, into
 * RoomEventListener callbacks. Nested objects arrive as JSON text fields and are parsed with
 * fastjson into KRoomUserInfo, GiftBean and PropersBean values. Each notify method walks the
 * listener queue in registration order on the calling thread. Method 606 is the exception: it is
 * parsed on a RoomUsersLoader thread, which then calls notifyRoomListReady. Every argument is read
 * before its notify call, so an event missing a key reaches no listener.
 */
package com.quavovo.kushow.event;

import JNI.pack.KRoomUserInfo;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quavovo.rtmplive.model.GiftBean;
import com.quavovo.rtmplive.model.PropersBean;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class KRoomEventDispatcher {
    static String tag = "KRoomEventDispatch";
    /**
     * Created on the first getInstance call; the constructor is public too, so separate instances
     * with their own listener queues can exist.
     */
    static KRoomEventDispatcher instance = null;
    private ConcurrentLinkedQueue<RoomEventListener> listeners = new ConcurrentLinkedQueue();

    public static KRoomEventDispatcher getInstance() {
        if(instance == null) {
            instance = new KRoomEventDispatcher();
        }

        return instance;
    }

    public KRoomEventDispatcher() {
    }

    /**
     * Removing first keeps a listener once and moves a re-added one to the end of the delivery
     * order; null is ignored.
     */
    public void addListener(RoomEventListener listener) {
        if(listener != null) {
            this.listeners.remove(listener);
            this.listeners.add(listener);
        }

    }

    public void removeListener(RoomEventListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * org.json errors from missing or mistyped keys are caught and printed. fastjson parse errors
     * are fastjson's own unchecked exception and reach the caller, as does the RuntimeException
     * for an unknown method. For example, {"method":607} calls onRoomClosed on each listener,
     * while {"method":620} without "reason" calls none.
     */
    public void dispatchEvent(JSONObject object) {
        try {
            int method = object.getInt("method");
            switch(method) {
                case 600:

                    this.notifyJoinSuccess(object.getInt("roomId"), object.getInt("status"), object.getInt("role"), object.getInt("op"), JSON.parseObject(object.getString("propers"), PropersBean.class));
                    break;
                case 601:
                    this.notifyJoinFailed(object.getInt("roomId"), object.getInt("rescode"), object.getString("reason"));
                    break;
                case 602:
                    this.notifyUserEntered(JSON.parseObject(object.getString("user"), KRoomUserInfo.class));
                    break;
                case 603:
                    this.notifyUserLeft(JSON.parseObject(object.getString("user"), KRoomUserInfo.class));
                    break;
                case 604:
                    this.notifyUserUpdated(JSON.parseObject(object.getString("user"), KRoomUserInfo.class));
                    break;
                case 605:
                    this.notifyChatMessage(JSON.parseObject(object.getString("from"), KRoomUserInfo.class), JSON.parseObject(object.getString("to"), KRoomUserInfo.class), object.getString("msg"), object.getInt("type"));
                    break;
                case 606:
                    // The users list is parsed on a new thread, so dispatchEvent returns before
                    // onRoomListReady fires, and that callback runs on the loader thread.
                    RoomUsersLoader usersLoader = new RoomUsersLoader(this, object);
                    usersLoader.start();
                    break;
                case 607:
                    this.notifyRoomClosed();
                    break;
                case 608:
                    // start is passed through unchanged with the parsed users list.
                    this.notifyUsersAdded(JSON.parseArray(object.getString("users"), KRoomUserInfo.class), object.getInt("start"));
                    break;
                case 609:
                    // Five counters, read in this order, map one to one onto the parameters of
                    // onStatsUpdated.
                    this.notifyStatsUpdated(object.getInt("praiseCnt"), object.getInt("tickets"), object.getInt("timelong"), object.getInt("total"), object.getInt("flower"));
                    break;
                case 610:
                    this.notifyStageEntered();
                    break;
                case 611:
                    this.notifyGiftSent(JSON.parseObject(object.getString("from"), KRoomUserInfo.class), JSON.parseObject(object.getString("to"), KRoomUserInfo.class), JSON.parseObject(object.getString("gift"), GiftBean.class), object.getInt("num"));
                    break;
                case 612:
                    this.notifyOwnerChanged(JSON.parseObject(object.getString("owner"), KRoomUserInfo.class));
                    break;
                case 613:
                    this.notifyStageLeft();
                    break;
                case 614:
                    this.notifyMicOn();
                    break;
                case 615:
                    this.notifyUserOpChanged(object.getInt("uid"), object.getInt("opcode"));
                    break;
                case 616:
                    this.notifyBanned(object.getInt("rescode"), object.getInt("opcode"));
                    break;
                case 617:
                    this.notifyAdminChanged(object.getInt("uid"), object.getInt("opcode"));
                    break;
                case 618:
                    // Two separate arrays: "admin" becomes the first list and "banned" the second.
                    this.notifyAdminsBanned(JSON.parseArray(object.getString("admin"), KRoomUserInfo.class), JSON.parseArray(object.getString("banned"), KRoomUserInfo.class));
                    break;
                case 619:
                    this.notifyOpMessage(object.getInt("op"), object.getString("msg"));
                    break;
                case 620:
                    this.notifyRoomClosedWithReason(object.getInt("reason"));
                    break;
                case 621:
                    this.notifyMicOff();
                    break;
                case 622:
                    this.notifyNotice(object.getString("msg"));
                    break;
                case 623:
                    // num becomes the onlineCount argument of onUserNum.
                    this.notifyUserNum(JSON.parseObject(object.getString("from"), KRoomUserInfo.class), object.getInt("num"));
                    break;
                default:
                    throw new RuntimeException("xxx");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method 600: logs the room id, then gives roomId, status, role, op and the parsed propers to
     * each listener.
     */
    void notifyJoinSuccess(int roomId, int status, int role, int op, PropersBean propers) {
        Log.d("KRoomEventDispatch", "onJoinSuccess roomId = " + roomId);
        // ConcurrentLinkedQueue iterators are weakly consistent, so a listener that removes itself
        // during the loop does not break the iteration.
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onJoinSuccess(roomId, status, role, op, propers);
            }
        }

    }

    /**
     * Method 601: logs all three values, then forwards the numeric rescode and the reason text
     * from the event.
     */
    void notifyJoinFailed(int roomId, int rescode, String reason) {
        Log.d("KRoomEventDispatch", "onJoinFailed roomId " + roomId + ", rescode = " + rescode + ", reason = " + reason);
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onJoinFailed(roomId, rescode, reason);
            }
        }

    }

    /**
     * Method 602: forwards the parsed "user" object to onUserEntered.
     */
    void notifyUserEntered(KRoomUserInfo user) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUserEntered(user);
            }
        }

    }

    /**
     * Method 603: forwards the parsed "user" object to onUserLeft.
     */
    void notifyUserLeft(KRoomUserInfo user) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUserLeft(user);
            }
        }

    }

    /**
     * Method 604: forwards the parsed "user" object to onUserUpdated.
     */
    void notifyUserUpdated(KRoomUserInfo user) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUserUpdated(user);
            }
        }

    }

    /**
     * Method 605: sender and receiver are parsed from "from" and "to"; the message text and its
     * int type pass unchanged.
     */
    void notifyChatMessage(KRoomUserInfo from, KRoomUserInfo to, String msg, int type) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onChatMessage(from, to, msg, type);
            }
        }

    }

    /**
     * Called from RoomUsersLoader for method 606, so listeners run on that loader thread, not on
     * the thread that called dispatchEvent.
     */
    void notifyRoomListReady(List<KRoomUserInfo> users) {
        Log.d(tag, "onRoomListReady");
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onRoomListReady(users);
            }
        }

    }

    /**
     * Method 608: passes the parsed users together with the start value from the event.
     */
    void notifyUsersAdded(List<KRoomUserInfo> users, int start) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUsersAdded(users, start);
            }
        }

    }

    /**
     * Method 607: no payload is read.
     */
    void notifyRoomClosed() {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onRoomClosed();
            }
        }

    }

    /**
     * Method 609: passes praiseCnt, tickets, timelong, total and flower, in that order.
     */
    void notifyStatsUpdated(int praiseCnt, int tickets, int timelong, int total, int flower) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onStatsUpdated(praiseCnt, tickets, timelong, total, flower);
            }
        }

    }

    /**
     * Method 610: no payload is read.
     */
    void notifyStageEntered() {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onStageEntered();
            }
        }

    }

    /**
     * Method 611: sender, receiver and gift are parsed JSON objects, and num is the count from the
     * event.
     */
    void notifyGiftSent(KRoomUserInfo from, KRoomUserInfo to, GiftBean gift, int num) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onGiftSent(from, to, gift, num);
            }
        }

    }

    /**
     * Method 612: forwards the parsed "owner" object.
     */
    void notifyOwnerChanged(KRoomUserInfo owner) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onOwnerChanged(owner);
            }
        }

    }

    /**
     * Method 613: no payload is read.
     */
    void notifyStageLeft() {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onStageLeft();
            }
        }

    }

    /**
     * Method 614: no payload is read.
     */
    void notifyMicOn() {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onMicOn();
            }
        }

    }

    /**
     * Method 615: uid and the event's "opcode", received here as op.
     */
    void notifyUserOpChanged(int uid, int op) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUserOpChanged(uid, op);
            }
        }

    }

    /**
     * Method 616: rescode and opcode are forwarded as read.
     */
    void notifyBanned(int rescode, int opcode) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onBanned(rescode, opcode);
            }
        }

    }

    /**
     * Method 617: uid and opcode, as in method 615, but delivered to onAdminChanged.
     */
    void notifyAdminChanged(int uid, int op) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onAdminChanged(uid, op);
            }
        }

    }

    /**
     * Method 618: both lists are forwarded together in one call.
     */
    void notifyAdminsBanned(List<KRoomUserInfo> admins, List<KRoomUserInfo> banned) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onAdminsBanned(admins, banned);
            }
        }

    }

    /**
     * Method 619: the "op" code and the message text.
     */
    void notifyOpMessage(int op, String msg) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onOpMessage(op, msg);
            }
        }

    }

    /**
     * Method 620: carries only the int reason, whereas method 607 carries none.
     */
    void notifyRoomClosedWithReason(int reason) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onRoomClosedWithReason(reason);
            }
        }

    }

    /**
     * Method 621: no payload is read.
     */
    void notifyMicOff() {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onMicOff();
            }
        }

    }

    /**
     * Method 622: the "msg" text goes to onRoomNotice.
     */
    void notifyNotice(String msg) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onRoomNotice(msg);
            }
        }

    }

    /**
     * Method 623: the parsed "from" user and the num count.
     */
    void notifyUserNum(KRoomUserInfo user, int num) {
        Iterator<RoomEventListener> it = this.listeners.iterator();

        while(it.hasNext()) {
            RoomEventListener listener = it.next();
            if(listener != null) {
                listener.onUserNum(user, num);
            }
        }

    }
}
