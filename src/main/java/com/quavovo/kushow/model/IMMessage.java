/*
 * Holds one chat message and chooses the list view type used to draw it. setItemViewType reads
 * type and status and stores the result in mItemViewType, so it must run after both are set and
 * again if either changes; isSent decides between the send and receive variants.
 */
package com.quavovo.kushow.model;

public class IMMessage {
	public static final int ITEM_VIEW_TYPE_TEXT_SEND = 0;
	public static final int ITEM_VIEW_TYPE_TEXT_RECEIVE = 1;
	public static final int ITEM_VIEW_TYPE_SHARE_SEND = 2;
	public static final int ITEM_VIEW_TYPE_SHARE_RECEIVE = 3;
	public static final int ITEM_VIEW_TYPE_INVITE_SEND = 4;
	public static final int ITEM_VIEW_TYPE_INVITE_RECEIVE = 5;
	public static final int ITEM_VIEW_TYPE_TIMESTAMP = 6;
	public static final int ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE = 7;
	public static final int ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE = 8;
	public static final int ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND = 9;
	public static final int ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE = 10;
	public static final int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND = 11;
	public static final int ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE = 12;
	public long _id;
	public int groupId;
	public String number;
	public int oppositeId;
	public int speakerId;
	public int type;
	public int status;
	public String body;
	public String notifyBody;
	public String info;
	public long fileTag;
	public long timestamp;
	public int read;
	public int errorCode;
	public boolean deprecated;
	/**
	 * Defaults to 0, which equals ITEM_VIEW_TYPE_TEXT_SEND, until setItemViewType runs.
	 */
	public int mItemViewType;
	public String speakerName;
	public long size;
	public long duration;
	public int SentMsgId;
	public boolean isOnLine;
	public int SubType;

	/**
	 * Any nonzero groupId counts as a group chat.
	 */
	public boolean isGroupChat() {
		return groupId != 0;
	}

	public String displayBody() {
		return notifyBody;
	}

	@Override
	public String toString() {
		return "IMMessage [_id=" + _id + ", groupId=" + groupId + ", oppositeId=" + oppositeId + ", speakerId="
				+ speakerId + ", number=" + number + ", type=" + type + ", status=" + status + ",  body=" + body
				+ ", fileTag=" + fileTag + ", duration=" + duration + ", size=" + size + ", timestamp=" + timestamp
				+ ", read=" + read + ", errorCode=" + errorCode + ", deprecated=" + deprecated + ", speakerName="
				+ speakerName + "]";
	}

	/**
	 * Types 50 and 53 always map to receive views whatever the status; types 35, 40, 41, 51 and 52
	 * split by isSent, e.g. type 40 with status 5 gives ITEM_VIEW_TYPE_SHARE_SEND.
	 */
	public void setItemViewType() {
		switch (type) {
		case 35:
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_TEXT_SEND : ITEM_VIEW_TYPE_TEXT_RECEIVE;
			break;
		case 41:
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_INVITE_SEND : ITEM_VIEW_TYPE_INVITE_RECEIVE;
			break;
		case 50:
			mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_RECEIVE;
			break;
		case 53:
			mItemViewType = ITEM_VIEW_TYPE_CHORUS_INVITE_PRIVACY_RECEIVE;
			break;
		case 40:
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_SHARE_SEND : ITEM_VIEW_TYPE_SHARE_RECEIVE;
			break;
		case 51:
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_SHARE_PRIVACY_SEND : ITEM_VIEW_TYPE_SHARE_PRIVACY_RECEIVE;
			break;
		case 52:
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_SEND
					: ITEM_VIEW_TYPE_SHARE_CHORUS_PRIVACY_RECEIVE;
			break;
		// Unlisted types, such as 0, fall back to the text send or receive view.
		default:
			// 預設是text
			mItemViewType = isSent() ? ITEM_VIEW_TYPE_TEXT_SEND : ITEM_VIEW_TYPE_TEXT_RECEIVE;
			break;
		}
	}

	/**
	 * True only for status 3, 5, 6 or 7; every other status, including 0, is treated as received.
	 */
	public boolean isSent() {
		return status == 7 || status == 5
				|| status == 6 || status == 3;
	}

}
