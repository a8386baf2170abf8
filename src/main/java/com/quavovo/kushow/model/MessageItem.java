/*
 * Parses one notice record from JSON into a flat MessageItem. Top-level keys fill uid, type, time,
 * name and the notification body. An optional "info" key holds a second JSON object stored as a
 * string, and its keys fill the rest and may override the name and, for one subtype, the type.
 * Absent keys leave fields at 0 or null.
 */
package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {
    public int mId;
    public int mUid;
    public int mType;
    public int mAnswerUid = 0; // 被回复人id
    public int mAnswerId = 0;
    public long mTime;
    public String mName;
    public String mBody;
    public String mGift;
    public String mDesc;
    public String mCoverImg;
    public int mVideoId = 0;
    public String mComment;
    public String mAnswer;
    public String mNotifyBody;
    public int mSubTpye;
    public boolean mIsRead;
    
    /**
     * Always returns an item. A JSONException, including one from an info string that cannot be
     * parsed, silently ends parsing and keeps the fields set so far.
     */
    public static MessageItem parseNoticeItemFromJson(JSONObject data) {
        MessageItem item = new MessageItem();
        
        try {
            if (data.has("uid")) {
                item.mUid = data.getInt("uid");
            }
            
            if (data.has("type")) {
                item.mType = data.getInt("type");
            }
            
            if (data.has("timestamp")) {
                // The timestamp is copied as given, and no unit conversion is applied here.
                item.mTime  = data.getLong("timestamp");
            }
            
            if (data.has("name")) {
                item.mName = data.getString("name");
            }
            
            if (data.has("body")) {
                // The top-level body goes to mNotifyBody while info's body goes to mBody, so both
                // can be present on one item.
                item.mNotifyBody = data.getString("body");
            }
            
            if (data.has("info")) {
                String info = data.getString("info");
                // The info value is JSON text and must be parsed a second time. If it has a name,
                // that name replaces the top-level one.
                JSONObject dataInfo = new JSONObject(info);
                
                if (dataInfo.has("name")) {
                    item.mName = dataInfo.getString("name");
                }
                
                if (dataInfo.has("body")) {
                    item.mBody = dataInfo.getString("body");
                }
                
                if (dataInfo.has("gift")) {
                    item.mGift = dataInfo.getString("gift");
                }
                
                if (dataInfo.has("desc")) {
                    item.mDesc = dataInfo.getString("desc");
                }
                
                if (dataInfo.has("cover_img")) {
                    item.mCoverImg = dataInfo.getString("cover_img");
                }
                
                if (dataInfo.has("video_id")) {
                    item.mVideoId = dataInfo.getInt("video_id");
                }
                
                if (dataInfo.has("comment")) {
                    item.mComment = dataInfo.getString("comment");
                }
                
                if (dataInfo.has("answer")) {
                    item.mAnswer = dataInfo.getString("answer");
                }
                
                if (dataInfo.has("answer_uid")) {
                    item.mAnswerUid = dataInfo.getInt("answer_uid");
                }
                
                if (dataInfo.has("answer_id")) {
                    item.mAnswerId = dataInfo.getInt("answer_id");
                }
                
                if (dataInfo.has("subtype")) {
                    // Maps subtype text to codes: praise gives 1031, focus gives 1032 and also
                    // forces mType to 98, and chorus gives 1033. Any other string leaves mSubTpye
                    // at 0.
                    String subType = dataInfo.getString("subtype");
                    if(subType != null) {
                        if(subType.equals("praise")) {
                            item.mSubTpye = 1031;
                        } else if (subType.equals("focus")) {
                            item.mType = 98;
                            item.mSubTpye = 1032;
                        } else if (subType.equals("chorus")) {
                            item.mSubTpye = 1033;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            
        }
        
        return item;
    }
}
