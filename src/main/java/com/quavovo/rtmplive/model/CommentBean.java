/*
 * Holds one entry of a live room's comment stream. It stores the sending user, the target user,
 * the text and an int type taken from the TYPE_ constants, all set in the constructor and open to
 * change through setters.
 */
package com.quavovo.rtmplive.model;

import JNI.pack.KRoomUserInfo;

public class CommentBean {

	// 类型
	static public int TYPE_MSG = 0;
	static public int TYPE_ADD = 1;
	static public int TYPE_LEAVE = 2;
	static public int TYPE_GIFT = 3;
	static public int TYPE_PAUSE = 4;
	static public int TYPE_COMEBACK = 5;
	static public int TYPE_SYSTEM_MSG = 6;
	static public int TYPE_SET_MANAGER = 7;
	static public int TYPE_FLOWER = 8;
	static public int TYPE_FOCUS = 9;

	private KRoomUserInfo fromUserInfo;
	private KRoomUserInfo toUidUserInfo;
	private String message; // 信息
	private int type; // 类型

	public CommentBean(KRoomUserInfo fromUserInfo, KRoomUserInfo toUidUserInfo, String message, int type) {
		this.fromUserInfo = fromUserInfo;
		this.toUidUserInfo = toUidUserInfo;
		this.message = message;
		this.type = type;
	}

	public static int getTypeMsg() {
		return TYPE_MSG;
	}

	/**
	 * Changes TYPE_MSG for every reader of the field, not only for this class.
	 */
	public static void setTypeMsg(int typeMsg) {
		TYPE_MSG = typeMsg;
	}

	public static int getTypeAdd() {
		return TYPE_ADD;
	}

	public static void setTypeAdd(int typeAdd) {
		TYPE_ADD = typeAdd;
	}

	public static int getTypeLeave() {
		return TYPE_LEAVE;
	}

	public static void setTypeLeave(int typeLeave) {
		TYPE_LEAVE = typeLeave;
	}

	
	public KRoomUserInfo getFromUserInfo() {
		return fromUserInfo;
	}

	public void setFromUserInfo(KRoomUserInfo fromUserInfo) {
		this.fromUserInfo = fromUserInfo;
	}

	public KRoomUserInfo getToUidUserInfo() {
		return toUidUserInfo;
	}

	public void setToUidUserInfo(KRoomUserInfo toUidUserInfo) {
		this.toUidUserInfo = toUidUserInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	

}
