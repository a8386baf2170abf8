/*
 * Records one friend or group request and its outcome, with type codes for the kind of request and
 * result codes for its state. A new instance starts with result RESULT_WAIT. The full constructor
 * takes the result through the parameter named status. isGroupSub classifies a request by its
 * type.
 */
package com.quavovo.kushow.model;

public class Subscribe {
    public long _id;
    public int type;
    public int id;
    public String name;
    public String nick;
    public String word;
    public int result = RESULT_WAIT;
    public long timestamp;
    public int deprecated;
    public int mIsNew;
    public int mUid;

    /**
     * Types 1 and 2 are personal applies and their results. Types 3 to 6 are group invites, group
     * applies and their results.
     */
    public static final int TYPE_APPLY = 1;
    public static final int TYPE_APPLY_RESULT = 2;
    public static final int TYPE_GROUP_INVITE = 3;
    public static final int TYPE_GROUP_INVITE_RESULT = 4;
    public static final int TYPE_GROUP_APPLY = 5;
    public static final int TYPE_GROUP_APPLY_RESULT = 6;

    public static final int RESULT_WAIT = 0;
    public static final int RESULT_ACCEPT = 1;
    public static final int RESULT_REJECT = 2;
    public static final int RESULT_FAIL_FULL = 3;
    public static final int RESULT_FAIL_LIMIT = 4;
    public static final int RESULT_FAIL_NOT_EXISTS = 5;

    public Subscribe() {
    }

    public Subscribe(long _id, int type, int id, String name,
            String nick, String word, int status, long timestamp,
            int deprecated, int isNew, int uid) {
        this._id = _id;
        this.type = type;
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.word = word;
        this.result = status;
        this.timestamp = timestamp;
        this.deprecated = deprecated;
        this.mIsNew = isNew;
        this.mUid = uid;
    }

    /**
     * Returns true for every type other than 1 and 2, including codes outside the listed range.
     * For example, a default-constructed Subscribe has type 0 and counts as a group request.
     */
    public boolean isGroupSub() {
        return type != TYPE_APPLY && type != TYPE_APPLY_RESULT;
    }

    @Override
    public String toString() {
        return "Subscribe [_id=" + _id + ", type=" + type + ", id=" + id
                + ", name=" + name + ", nick=" + nick + ", word=" + word
                + ", result=" + result + ", timestamp=" + timestamp
                + ", deprecated=" + deprecated + ", isnew=" + mIsNew + ", uid="
                + mUid + "]";
    }
}
