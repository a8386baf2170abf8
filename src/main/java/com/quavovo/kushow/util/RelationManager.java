/*
 * Keeps the current user's relation lists in memory as Vectors of uids: people they follow, fans,
 * friends and the blacklist. loadLists fills these lists from JSON replies saved in
 * AppPreferences. Server requests go out through RequestSender with this object as the callback
 * and a request code. onResult switches on that code, changes the lists, saves the raw reply and
 * posts a ResponseEvent through EventDispatcher. The query, add and remove helpers lock on the
 * Vector they touch, and the add helpers put new uids at index 0. Follow and unfollow go through
 * ExecutorManager tasks built with this manager.
 */
package com.quavovo.kushow.util;

import JNI.pack.IMInterface;

import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.SessionItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.api.VideoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 管理关系链：关注，粉丝，黑名单，好友等。
 *
 */
public class RelationManager implements RequestSender.ResultCallback {

    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread cannot
     * see a reference to a half-built instance.
     */
    private static volatile RelationManager instance;
    /**
     * uids the current user follows, with the newest first because addFocus inserts at index 0.
     */
    private Vector<Integer> focusIds = new Vector<Integer>();
    private Vector<Integer> fanIds = new Vector<Integer>();
    /**
     * A uid lands here either from a server friend list or from the follow and fan helpers when
     * the relation goes both ways.
     */
    private Vector<Integer> friendIds = new Vector<Integer>();
    private Vector<Integer> blackIds = new Vector<Integer>();

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static RelationManager getInstance() {
        if (instance == null) {
            synchronized (RelationManager.class) {
                if (instance == null) {
                    instance = new RelationManager();
                }
            }
        }
        return instance;
    }

    private RelationManager() {
    }

    /**
     * Appends to whatever the lists already hold and does not clear them first. Each list is only
     * touched when its saved reply parses to a non-empty list.
     */
    public void loadLists() {
        // An unset preference returns "", and parseUidList turns that into null, so the list is
        // skipped.
        ArrayList<Integer> focusedIds = parseUidList(getFocusListJson());
        if (null != focusedIds && !focusedIds.isEmpty()) {
            synchronized (focusIds) {
                focusIds.addAll(focusedIds);
            }
        }

        ArrayList<Integer> fanListIds = parseUidList(getFansListJson());
        if (null != fanListIds && !fanListIds.isEmpty()) {
            synchronized (fanIds) {
                fanIds.addAll(fanListIds);
            }
        }

        ArrayList<Integer> friendListIds = parseUidList(getFriendsListJson());
        if (null != friendListIds && !friendListIds.isEmpty()) {
            synchronized (friendIds) {
                friendIds.addAll(friendListIds);
            }
        }

        ArrayList<Integer> blackListIds = parseUidList(getBlackListJson());
        if (null != blackListIds && !blackListIds.isEmpty()) {
            synchronized (blackIds) {
                blackIds.addAll(blackListIds);
            }
        }
    }

    /*
    *根据uid判断是否被关注
     */
    public boolean isFocused(int uid) {
        synchronized (focusIds) {
            return focusIds.contains(uid) ? true : false;
        }
    }

    /**
     * 判断对方是否为粉丝
     */
    public boolean isFan(int uid) {
        synchronized (fanIds) {
            return fanIds.contains(uid);
        }
    }

    /**
     * 判断是否好友关系
     */
    public boolean isFriend(int uid) {
        synchronized (friendIds) {
            return friendIds.contains(uid) ? true : false;
        }
    }

    /**
     * 判断是否在黑名单中
     */
    public boolean isBlack(int uid) {
        synchronized (blackIds) {
            return blackIds.contains(uid) ? true : false;
        }
    }

    /**
     * 添加到粉丝。若已关注对方，同时加为好友。
     *
     * @return 是否新加入
     */
    public boolean addFan(int uid) {
        // Friendship is derived here: if uid 5 is already followed, addFan(5) also puts 5 in
        // friendIds. The friend is added whatever the return value; true only means 5 was not
        // already a fan.
        boolean succeeded = false;
        if (isFocused(uid)) {
            addFriend(uid);
        }

        synchronized (fanIds) {
            if (!fanIds.contains(uid)) {
                fanIds.add(0, uid);
                succeeded = true;
            }
            return succeeded;
        }
    }

    /**
     * 添加到关注。
     *
     * @param dealFriend 是否同时加为好友
     * @return 是否新加入
     */
    private boolean addFocus(int uid, boolean dealFriend) {
        // dealFriend comes from the server's type field in the follow reply (type 1), which marks
        // the follow as mutual.
        boolean succeeded = false;
        if (dealFriend) {
            addFriend(uid);
        }

        synchronized (focusIds) {
            if (!focusIds.contains(uid)) {
                focusIds.add(0, uid);
                succeeded = true;
            }
            return succeeded;
        }
    }

    private void removeFocus(int uid) {
        synchronized (focusIds) {
            if (focusIds.contains(uid)) {
                // The cast makes Vector call remove(Object). remove(5) with an int would instead
                // drop the element at position 5.
                focusIds.remove((Integer) uid);
            }
            // When the last followed uid is removed, the cached follow video list for this user is
            // deleted.
            if (focusIds.size() == 0) {
                VideoManager.getInstance().deleteCache(VideoManager.buildUserKey("getFocusVideoList"));
            }
        }

        // Unfollowing also ends friendship. This runs after the focusIds lock is released, so the
        // two locks are never held together.
        removeFriend(uid);
    }

    /**
     * 添加到好友列表。
     *
     * @return 是否新加入
     */
    private boolean addFriend(int uid) {
        boolean succeeded = false;
        synchronized (friendIds) {
            if (!friendIds.contains(uid)) {
                friendIds.add(0, uid);
                succeeded = true;
            }
            return succeeded;
        }
    }

    private void removeFriend(int uid) {
        synchronized (friendIds) {
            if (friendIds.contains(uid)) {
                friendIds.remove((Integer) uid);
            }
        }
    }

    private boolean addBlack(int uid) {
        boolean succeeded = false;

        // Blocking a uid first drops the follow and, through removeFocus, the friendship. The fan
        // list is left as it is.
        removeFocus(uid);

        synchronized (blackIds) {
            if (!blackIds.contains(uid)) {
                blackIds.add(0, uid);
                succeeded = true;
            }
            return succeeded;
        }
    }

    private void removeBlack(int uid) {
        synchronized (blackIds) {
            if (blackIds.contains(uid)) {
                blackIds.remove((Integer) uid);
            }
        }
    }

    /**
     * 按类型获取自己的关系列表
     *
     * @param type 关系类型：1 关注，2 粉丝，3 好友，4 黑名单
     */
    public void fetchList(int type) {
        // Types 1 and 2 pass the current uid explicitly, while the friend and blacklist requests
        // read it themselves.
        int uid = HSingApplication.getInstance().getUid();

        switch (type) {
            case 1:
                requestFocus(uid);
                break;
            case 2:
                requestFans(uid);
                break;
            case 3:
                requestFriends();
                break;
            case 4:
                requestBlackList();
                break;
            default:
                break;
        }

    }

    public void requestFans(int uid) {
        RequestParams params = new RequestParams();
        params.put("action", "GetFanList");
        params.put("uid", uid);
        params.put("selfUid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        // Request code 2 plus the target uid as extra let onResult tell whether the reply is for
        // the user's own fan list or someone else's.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 2, uid);
    }

    public void requestFocus(int uid) {
        RequestParams params = new RequestParams();
        params.put("action", "GetFocusList");
        params.put("uid", uid);
        params.put("selfUid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 1, uid);
    }

    /**
     * 获得好友列表
     */
    protected void requestFriends() {
        RequestParams params = new RequestParams();
        params.put("action", "GetFriendList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        // extra is null because the friend-list branch of onResult never reads it.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 3, null);
    }

    protected void requestBlackList() {
        RequestParams params = new RequestParams();
        params.put("action", "GetBlackList");
        params.put("uid", HSingApplication.getInstance().getUid());
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 4, null);
    }

    @Override
    public void onResult(int statusCode, String response, int requestCode, Object extra) {
        // Codes 1–4 are list loads, 5 and 6 blacklist changes, 7 follow and 8 unfollow; any other
        // code does nothing.
        switch (requestCode) {
            case 1: { // 关注列表
                // extra is the uid given to requestFocus, and the event carries it back to
                // listeners in errorCode.
                int uid = (Integer) extra;
                ResponseEvent event = new ResponseEvent(303);
                event.errorCode = uid;
                if (statusCode == 200) {
                    ArrayList<Integer> ids = parseUidList(response);
                    // Only a reply for the user's own list changes focusIds and the saved JSON.
                    // For another user's list, the parsed ids only travel in the event.
                    if (uid == HSingApplication.getInstance().getUid()) {
                        if (ids != null && ids.size() > 0) {
                            focusIds.clear();
                            focusIds.addAll(ids);
                            setFocusListJson(response);
                        } else if (ids != null || TextUtils.isEmpty(response)) {
                            focusIds.clear();
                            setFocusListJson("");
                        }
                    }
                    // extraInfo is null when the reply body was empty or not a valid list.
                    event.extraInfo = ids;
                    EventDispatcher.getInstance().post(event);
                } else {
                    // Any status other than 200 posts the same event flagged netInvalid and with
                    // no id list.
                    event.netInvalid = true;
                    EventDispatcher.getInstance().post(event);
                }
                break;
            }
            case 2: { // 粉丝列表
                int uid = (Integer) extra;
                // Same flow as the follow list, but the event id is 306 and it updates fanIds and
                // the fans JSON.
                ResponseEvent event = new ResponseEvent(306);
                event.errorCode = uid;
                if (statusCode == 200) {
                    ArrayList<Integer> ids = parseUidList(response);
                    if (uid == HSingApplication.getInstance().getUid()) {
                        if (ids != null && ids.size() > 0) {
                            fanIds.clear();
                            fanIds.addAll(ids);
                            setFansListJson(response);
                        } else if (ids != null || TextUtils.isEmpty(response)) {
                            fanIds.clear();
                            setFansListJson("");
                        }
                    }
                    event.extraInfo = ids;
                    EventDispatcher.getInstance().post(event);
                } else {
                    event.netInvalid = true;
                    EventDispatcher.getInstance().post(event);
                }
                break;
            }

            case 3: // 好友列表
                if (statusCode == 200) {
                    // The friend and blacklist replies post no event. They only update memory and
                    // the saved JSON, using the same three-way rule as the follow list.
                    ArrayList<Integer> ids = parseUidList(response);
                    if (ids != null && ids.size() > 0) {
                        friendIds.clear();
                        friendIds.addAll(ids);
                        setFriendsListJson(response);
                    } else if (ids != null || TextUtils.isEmpty(response)) {
                        friendIds.clear();
                        setFriendsListJson("");
                    }
                }
                break;

            case 4: // 黑名单
                if (statusCode == 200) {
                    ArrayList<Integer> uids = parseUidList(response);
                    if (uids != null && uids.size() > 0) {
                        blackIds.clear();
                        blackIds.addAll(uids);
                        setBlackListJson(response);
                    } else if (uids != null || TextUtils.isEmpty(response)) {
                        blackIds.clear();
                        setBlackListJson("");
                    }
                }
                break;

            case 5: // 加入黑名单
                try {
                    if (statusCode == 200) {
                        JSONObject json = new JSONObject(response);
                        // The 3301 event is posted before addBlack runs. A body that is not JSON
                        // lands in the catch, and nothing changes.
                        if (ResponseParser.isSuccess(json)) {
                            ResponseEvent addBlackListEvent = new ResponseEvent(3301);
                            EventDispatcher.getInstance().post(addBlackListEvent);
                            addBlack((Integer) extra);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 6: // 移出黑名单
                try {
                    if (statusCode == 200) {
                        JSONObject json = new JSONObject(response);
                        if (ResponseParser.isSuccess(json)) {
                            ResponseEvent removeBlackListEvent = new ResponseEvent(3302);
                            EventDispatcher.getInstance().post(removeBlackListEvent);
                            // extra holds the uid to unblock. As in the block branch, the event
                            // goes out before the list is changed.
                            removeBlack((Integer) extra);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7: { // 关注
                Bundle bundle = (Bundle) extra;
                // The Bundle comes from sendFocus: eventId picks the event, arg1 is the viewId,
                // and arg2 is the target uid, copied into both extra and errorCode.
                ResponseEvent event = new ResponseEvent(bundle.getInt("eventId"));
                event.data = bundle.getInt("arg1");
                event.extra = bundle.getInt("arg2");
                event.errorCode = bundle.getInt("arg2");
                // extra holds an Integer boxed from getInt, so this cast gets back the target uid.
                int focusedUid = (Integer) event.extra;

                if (statusCode == 200) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        boolean success = ResponseParser.isSuccess(json);
                        JSONObject responseData = ResponseParser.getResponseData(json);
                        // Success needs both the envelope's success flag and response_data.result
                        // set to true. A reply that fails either check still posts the event
                        // below.
                        if (success && responseData.optBoolean("result")) {
                            event.success = true;
                            boolean needAddFriend = responseData.optInt("type") == 1;
                            // addFocus returns false when the uid was already followed locally. In
                            // that case no notice is sent and the fan count is not raised.
                            boolean newFocus = addFocus(focusedUid, needAddFriend);
                            if (newFocus) {
                                // 发消息通知对方被关注
                                notifyFocused(focusedUid);

                                // 更新缓存中的 userinfo 的 fansNum
                                event.extraInfo = UserInfoCache.getInstance().updateFansNum(focusedUid, true);
                            } else {
                                // For a repeat follow, the event reports the cached fan count, or
                                // 1 when that user is not cached.
                                UserInfo userInfo = UserInfoCache.getInstance().getCachedUserInfo(focusedUid);
                                if (null != userInfo) {
                                    event.extraInfo = userInfo.fansNum;
                                } else {
                                    event.extraInfo = 1;
                                }
                            }
                            event.extraObject = focusedUid;

                            // 更新与该用户的会话
                            List<SessionItem> itemList = ChatSessionDb.getInstance(HSingApplication.getInstance()).getSessionList();
                            // Every session with this uid gets its follow flag set, and is then
                            // refreshed by the row id that updateFocusFlag returns. mUid is a
                            // long, so focusedUid is widened for the comparison.
                            for (SessionItem item : itemList) {
                                long uid = item.mUid;
                                if (uid == focusedUid) {
                                    int itemRowId = ChatSessionDb.getInstance(HSingApplication.getInstance()).updateFocusFlag(focusedUid, true);
                                    ChatSessionDb.getInstance(HSingApplication.getInstance()).notifyUpdate(itemRowId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event.parseError = true;
                    }
                } else {
                    event.netInvalid = true;
                }
                // The event is posted on every path: success, refusal by the server, parse error
                // or network failure.
                EventDispatcher.getInstance().post(event);
                break;
            }
            case 8: { //取消关注
                Bundle bundle = (Bundle) extra;
                ResponseEvent event = new ResponseEvent(bundle.getInt("eventId"));
                event.data = bundle.getInt("arg1");
                event.extra = bundle.getInt("arg2");
                event.errorCode = bundle.getInt("arg2");
                int focusedUid = (Integer) event.extra;

                if (statusCode == 200) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // getBoolean throws when response_data is missing or cannot be read as a
                        // boolean. The catch below then marks the event as a parse error.
                        if (ResponseParser.isSuccess(json)
                                && json.getBoolean("response_data")) {

                            event.success = true;
                            // removeFocus also removes the uid from friends and may drop the
                            // cached follow video list.
                            removeFocus(focusedUid);

                            // 更新缓存中的 userinfo 的 fansNum
                            event.extraInfo = UserInfoCache.getInstance().updateFansNum(focusedUid, false);
                            event.extraObject = focusedUid;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event.parseError = true;
                    }
                } else {
                    event.netInvalid = true;
                }
                EventDispatcher.getInstance().post(event);
                break;
            }
        }

    }

    /**
     * Returns a copy made under the lock, so callers can walk it without locking and later changes
     * do not show up in it.
     */
    public ArrayList<Integer> getFriendIds() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        synchronized (friendIds) {
            list.addAll(friendIds);
            return list;
        }
    }

    public ArrayList<Integer> getFocusIds() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        synchronized (focusIds) {
            list.addAll(focusIds);
            return list;
        }
    }

    public ArrayList<Integer> getFanIds() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        synchronized (fanIds) {
            list.addAll(fanIds);
            return list;
        }
    }

    /**
     * Only the three in-memory lists are cleared. The blacklist and the saved JSON strings stay,
     * so a later loadLists fills the lists again.
     */
    public void clearCaches() {
        friendIds.clear();
        focusIds.clear();
        fanIds.clear();
    }

    /**
     * 异步关注。
     */
    public void focus(int uid, int eventId) {
        // Same as focusAsync with a viewId of 0, which comes back as event.data.
        focusAsync(uid, eventId, 0);
    }

    /**
     * 异步关注。
     */
    public void focusAsync(int uid, int eventId, int viewId) {
        // The request runs on ExecutorManager's long-task path, so callers learn the outcome only
        // from the event posted by onResult.
        ExecutorManager.getInstance().executeLong(new FocusRequestTask(this, uid, eventId, viewId));
    }

    final void sendFocus(int uid, int eventId, int viewId) {
        RequestParams params = new RequestParams();
        params.put("action", "FocusExt");
        // The user's own uid and token are sent as strings, and videoUid names the user to follow.
        params.put("uid", HSingApplication.getInstance().getUid() + "");
        params.put("token", HSingApplication.getInstance().getToken() + "");
        params.put("videoUid", uid);
        Bundle data = new Bundle();
        data.putInt("eventId", eventId);
        data.putInt("arg1", viewId);
        data.putInt("arg2", uid);
        // Request code 7 sends the reply to the follow branch, which rebuilds the event from this
        // Bundle.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 7, data);
    }

    /**
     * 异步取消关注。
     */
    public void unfocus(int uid, int eventId) {
        unfocusAsync(uid, eventId, 0);
    }

    /**
     * 异步取消关注。
     */
    public void unfocusAsync(int uid, int eventId, int viewId) {
        ExecutorManager.getInstance().executeLong(new UnfocusRequestTask(this, uid, eventId, viewId));
    }

    public void sendUnfocus(int uid, int eventId, int viewId) {
        RequestParams params = new RequestParams();
        params.put("action", "UnFocus");
        params.put("uid", HSingApplication.getInstance().getUid() + "");
        params.put("token", HSingApplication.getInstance().getToken() + "");
        params.put("videoUid", uid);
        Bundle data = new Bundle();
        data.putInt("eventId", eventId);
        data.putInt("arg1", viewId);
        data.putInt("arg2", uid);
        // Request code 8 sends the reply to the unfollow branch, which reads the same three Bundle
        // keys.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, this, 8, data);
    }

    /**
     * 解析 response_data 中的 uid 数组，内容为空时返回 null。
     */
    private ArrayList<Integer> parseUidList(String content) {
        // Returns null for null or empty content, bad JSON or a missing response_data array.
        // Entries are read as
        // strings, so {"response_data":["12",34]} gives [12, 34].
        ArrayList<Integer> ids = null;
        if (!TextUtils.isEmpty(content)) {
            // An empty response_data array gives an empty list, not null. Callers treat that as
            // "clear the list", while null from a bad body leaves it alone.
            ids = new ArrayList<Integer>();
            try {
                JSONObject json = new JSONObject(content);
                JSONArray jids = json.getJSONArray("response_data");
                for (int i = 0; i < jids.length(); ++i) {
                    ids.add(Integer.parseInt(jids.getString(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return ids;

    }

    /**
     * 每天对同一用户只发一次被关注消息。
     */
    private void notifyFocused(int uid) {
        // The key is padded with spaces so that uid 12 does not match inside a stored " 112 ".
        // With the padding, " 12 " is not a substring of " 112 ", but a bare "12" would be.
        String key = " " + uid + " ";
        String focusedUids = "";
        long lastDay = AppPreferences.getInstance().getLong("key_last_day", 0L);
        // On a new day, both the notified-uid list and the liked-sid list are reset and now is
        // saved as the day. focusedUids stays "", so this key starts the new list.
        if (!TimeFormatter.isToday(lastDay)) {
            AppPreferences.getInstance().putString("key_focused_uid", "");
            AppPreferences.getInstance().putString("key_liked_sid", "");
            AppPreferences.getInstance().putLong("key_last_day", System.currentTimeMillis());
        } else {
            focusedUids = AppPreferences.getInstance().getString("key_focused_uid", "");
            if (focusedUids.indexOf(key) >= 0) {
                return;
            }
        }
        // The uid is recorded before the message is sent, so it is not notified again the same
        // day.
        AppPreferences.getInstance().putString("key_focused_uid", focusedUids + key);
        JSONObject jo = new JSONObject();
        // The plain message is the user's nickname followed by the focus_you string. The JSON
        // carries the same two parts separately and tags them with subtype "focus".
        String msg = UserInfoCache.getInstance().getMyUserInfo().nick + HSingApplication.getInstance().getString(R.string.focus_you);
        try {
            jo.put("name", UserInfoCache.getInstance().getMyUserInfo().nick);
            jo.put("body", HSingApplication.getInstance().getString(R.string.focus_you));
            jo.put("subtype", "focus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IMInterface.talkto(uid, 98, msg, jo.toString());
    }

    /**
     * Returns "" when nothing has been saved, which loadLists treats as no list.
     */
    public String getFocusListJson() {
        return AppPreferences.getInstance().getString("focus_uid_list_json", "");
    }

    /**
     * Written by onResult with the raw reply body, or with "" when the server list is empty.
     */
    public void setFocusListJson(String json) {
        AppPreferences.getInstance().putString("focus_uid_list_json", json);
    }

    public String getFansListJson() {
        return AppPreferences.getInstance().getString("fans_uid_list_json", "");
    }

    public void setFansListJson(String json) {
        AppPreferences.getInstance().putString("fans_uid_list_json", json);
    }

    public String getFriendsListJson() {
        return AppPreferences.getInstance().getString("friends_uid_list_json", "");
    }

    public void setFriendsListJson(String json) {
        AppPreferences.getInstance().putString("friends_uid_list_json", json);
    }

    private String getBlackListJson() {
        return AppPreferences.getInstance().getString("black_uid_list_json", "");
    }

    private void setBlackListJson(String json) {
        AppPreferences.getInstance().putString("black_uid_list_json", json);
    }
}
