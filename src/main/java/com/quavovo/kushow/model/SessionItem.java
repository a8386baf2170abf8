/*
 * Plain holder for one session's ids, flags, unread count, time, name and body; it has no parsing
 * of its own.
 */
package com.quavovo.kushow.model;

public class SessionItem {
    public int mId;
    public int mUid;
    public int mIsHi;
    public int mSpeakUid;
    public int mType;
    public int mUnReadCount;
    public long mTime;
    public String mName;
    public String mBody;

}
