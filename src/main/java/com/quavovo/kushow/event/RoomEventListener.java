/*
 * Callbacks for room events delivered by KRoomEventDispatcher, one method for each event code from
 * 600 to 623. All of them run on the thread that called dispatchEvent, except onRoomListReady.
 */
package com.quavovo.kushow.event;

import JNI.pack.KRoomUserInfo;

import com.quavovo.rtmplive.model.GiftBean;
import com.quavovo.rtmplive.model.PropersBean;

import java.util.List;

public interface RoomEventListener {
    public void onRoomClosed();

    public void onUserOpChanged(int uid, int opcode);

    public void onStatsUpdated(int praiseCnt, int tickets, int timelong, int total, int flower);

    public void onJoinSuccess(int roomId, int status, int role, int op, PropersBean propers);

    public void onJoinFailed(int roomId, int rescode, String reason);

    public void onUserEntered(KRoomUserInfo user);

    /**
     * onlineCount is the "num" field of method 623.
     */
    public void onUserNum(KRoomUserInfo user, int onlineCount);

    public void onGiftSent(KRoomUserInfo from, KRoomUserInfo to, GiftBean gift, int num);

    public void onChatMessage(KRoomUserInfo from, KRoomUserInfo to, String msg, int type);

    /**
     * Runs on a RoomUsersLoader thread.
     */
    public void onRoomListReady(List<KRoomUserInfo> users);

    public void onAdminsBanned(List<KRoomUserInfo> admins, List<KRoomUserInfo> banned);

    /**
     * start is the event's "start" value, passed unchanged.
     */
    public void onUsersAdded(List<KRoomUserInfo> users, int start);

    public void onRoomNotice(String msg);

    public void onOpMessage(int op, String msg);

    public void onBanned(int rescode, int opcode);

    public void onAdminChanged(int uid, int opcode);

    public void onRoomClosedWithReason(int reason);

    public void onUserLeft(KRoomUserInfo user);

    public void onUserUpdated(KRoomUserInfo user);

    public void onOwnerChanged(KRoomUserInfo owner);

    public void onStageEntered();

    public void onStageLeft();

    public void onMicOn();

    public void onMicOff();
}
