/*
 * Handles two jobs. loadTalentUsers posts getTalentUser and turns the reply into FocusUser entries
 * marked as focused, then reports them with a success flag to each FocusTalentListener.
 * watchFocusUsers asks RelationManager to focus each user with request id 3106 and listens for
 * events with that id. onEvent removes a user whose focus event succeeded. Handler message 1, sent
 * 30 s after each watch call, calls watchFocusUsers again on whatever is left, until the list is
 * empty.
 */
package com.quavovo.kushow.api;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusTalentManager implements Handler.Callback, EventDispatcher.EventCallback, RequestSender.ResultCallback {

    public static interface FocusTalentListener {
        void onTalentUsersLoaded(boolean success, ArrayList<FocusUser> focusUsers);
    }

    private static FocusTalentManager instance;
    private ArrayList<FocusTalentListener> listeners = new ArrayList<FocusTalentListener>();

    /**
     * The very list passed to watchFocusUsers, not a copy, so onEvent's removals also shrink the
     * caller's list.
     */
    private ArrayList<FocusUser> focusUsers;
    /**
     * Created with the no-Looper Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; message 1 drives the 30 s retries.
     */
    private Handler handler = new Handler(this);

    public static FocusTalentManager getInstance() {
        if (instance == null) {
            synchronized (FocusTalentManager.class) {
                if (instance == null) {
                    instance = new FocusTalentManager();
                }
            }
        }
        return instance;
    }

    private FocusTalentManager() {

    }

    public void addListener(FocusTalentListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FocusTalentListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void watchFocusUsers(ArrayList<FocusUser> users) {
        if (users != null) {
            EventDispatcher.getInstance().register(this, new int[]{ 3106 });
            focusUsers = users;
            // Each call schedules exactly one retry, before the focus requests are sent.
            handler.sendEmptyMessageDelayed(1, 30000);
            for (FocusUser user : users) {
                // Tagging each focus with 3106 lets onEvent pick out these replies.
                RelationManager.getInstance().focus(user.mUserInfo.uid, 3106);
            }
        }
    }

    public void loadTalentUsers() {
        RequestParams params = new RequestParams();
        params.put("action", "getTalentUser");

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this,
                1, null);
    }

    @Override
    public void onResult(int statusCode, String result, int requestId, Object extra) {
        boolean success = false;
        switch (requestId) {
            case 1:
                // users stays null for a non-200 reply; an unsuccessful status or a JSON error
                // leaves an empty list with success false.
                ArrayList<FocusUser> users = null;
                if (statusCode == 200) {
                    users = new ArrayList<FocusUser>();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (ResponseParser.isSuccess(jsonObj)) {
                            jsonObj = ResponseParser.getResponseData(jsonObj);
                            int total = jsonObj.getInt("total");

                            JSONArray talents = jsonObj.getJSONArray("talents");
                            // The loop runs to the response's "total", capped at the array length.
                            for (int i = 0; i < Math.min(total, talents.length()); i++) {
                                JSONObject userObj = talents.getJSONObject(i);
                                UserInfo info = UserInfo.parseFromJson(userObj);
                                FocusUser user = new FocusUser();
                                user.mUserInfo = info;
                                user.mUid = info.uid;
                                user.isFocus = true;
                                users.add(user);
                            }
                            // Success means the response status was successful and the body parsed.
                            success = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                for (FocusTalentListener listener : listeners) {
                    listener.onTalentUsersLoaded(success, users);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent response) {
        switch (response.requestId) {
            case 3106:
                if (response.success) {
                    // Removing through the list instead of the iterator is only safe because the
                    // loop breaks right after, so only the first matching user is removed.
                    for (Iterator<FocusUser> itr = focusUsers.iterator(); itr.hasNext(); ) {
                        FocusUser user = itr.next();
                        // the focus event reports the focused user's id in errorCode
                        if (user.mUid == response.errorCode) {
                            focusUsers.remove(user);
                            break;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Retrying stops once every user has been removed, because no new message is
                // scheduled.
                if (focusUsers != null && focusUsers.size() != 0) {
                    watchFocusUsers(focusUsers);
                }
                break;

            default:
                break;
        }
        return true;
    }
}
