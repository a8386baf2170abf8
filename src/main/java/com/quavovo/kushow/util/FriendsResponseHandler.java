/*
 * Builds a sectioned list of ContactsUser rows from the server's reply to the GetFriendByFb action
 * and posts it on the ResponseEvent. Friends who have an app account and are not focused according
 * to RelationManager go under one section header, with details added from UserInfoCache. Friends
 * without an app account are collapsed into a single invite row under a count header. Error codes,
 * parse errors and network failures are reported through flags on the same event.
 */
package com.quavovo.kushow.util;

import android.util.SparseArray;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendsResponseHandler extends RequestSender.ResponseHandler {
    final EventDispatcher.ResponseEvent event;

    FriendsResponseHandler(boolean createThread, EventDispatcher.ResponseEvent event) {
        super(createThread);
        this.event = event;
    }

    @Override
    public void onSuccessData(int statusCode, Header[] headers, byte[] responseBodyData) {
        String responseString = new String(responseBodyData);
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject res_data = ResponseParser.getResponseData(jsonObject);
            String errormsg = ResponseParser.getErrorMessage(jsonObject);
            int errorCode = ResponseParser.getErrorCode(jsonObject);
            // Only error code 0 is treated as success; any other code is stored in extraInfo in
            // place of a list.
            if (errorCode == 0) {
                int total = res_data.getInt("total");
                // A zero total sets cancelled and posts at once, skipping both the list building
                // and the stats report below.
                if (total == 0) {
                    event.cancelled = true;
                    EventDispatcher.getInstance().post(event);
                    return;
                }

                ArrayList<ContactsUser> allFriends = new ArrayList<>();
                ArrayList<ContactsUser> notFocuseds = new ArrayList<>();
                ArrayList<Integer> uids = new ArrayList<>();
                JSONArray friends = res_data.getJSONArray("fb_friends");
                for (int i = 0, size = friends.length(); i < size; i++) {
                    JSONObject fb_object = friends.optJSONObject(i);
                    ContactsUser user = new ContactsUser();
                    user.name = fb_object.getString("fb_name");
                    boolean qsing_user = fb_object.getBoolean("rc_user");
                    // Every app user's uid is added to uids, focused or not, so the invite count
                    // below covers only friends without an account.
                    if (qsing_user) {
                        user.uid = fb_object.getInt("uid");
                        uids.add(user.uid);
                        // Focused app users are left out of the list, and non-app users are never
                        // added one by one; both still count toward total.
                        if (!RelationManager.getInstance().isFocused(user.uid)) {
                            user.isFocus = false;
                            user.type = ContactsUser.TYPE_HSING_USER;
                            notFocuseds.add(user);
                        }
                    }
                }

                if (notFocuseds.size() > 0) {
                    // UserInfoCache is asked for every app user's uid, not only the unfocused
                    // ones; a uid with no cached info keeps its userInfo as constructed.
                    SparseArray<UserInfo> sparseArray = UserInfoCache.getInstance().getUserInfos(uids);
                    for (ContactsUser user : notFocuseds) {
                        UserInfo info = sparseArray.get(user.uid);
                        if (info != null) {
                            user.userInfo = info;
                        }
                    }
                    ContactsUser unfocusedSection = new ContactsUser();
                    unfocusedSection.type = ContactsUser.TYPE_SECTION;
                    // The header text is the count followed by a localized suffix, e.g. 3
                    // unfocused friends give "3" followed by the find_friend_add_section string.
                    unfocusedSection.section = notFocuseds.size() + HSingApplication.getInstance().getString(R.string.find_friend_add_section);
                    allFriends.add(unfocusedSection);
                    allFriends.addAll(notFocuseds);
                }

                // Example: total 10 with 4 app users gives an invite header starting with 6 and
                // one placeholder row with uid 0; if all 10 are app users, no invite section
                // appears.
                if (uids.size() < total) {
                    ContactsUser inviteSection = new ContactsUser();
                    inviteSection.type = ContactsUser.TYPE_SECTION;
                    inviteSection.section = (total - uids.size()) + HSingApplication.getInstance().getString(R.string.find_friend_invite_section);
                    allFriends.add(inviteSection);
                    ContactsUser cu = new ContactsUser();
                    cu.name = HSingApplication.getInstance().getString(R.string.have_not_use_qsing_fb_friend);
                    cu.uid = 0;
                    cu.type = ContactsUser.TYPE_NOT_HSING_USER;
                    allFriends.add(cu);
                }
                event.success = true;
                event.extraInfo = allFriends;
            } else {
                event.success = false;
                event.extraInfo = errorCode;
            }
            // The error code is reported on both outcomes, but this line is not reached on a parse
            // error or after the zero-total return.
            StatsReporter.reportEvent("fb_friend", "get fb friend rescode " + errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
            event.parseError = true;
        }

        EventDispatcher.getInstance().post(event);
    }

    @Override
    public void onFailureData(int statusCode, Header[] headers, byte[] responseBodyData, Throwable error) {
        // Only netInvalid is set; success stays as the caller created it.
        event.netInvalid = true;
        EventDispatcher.getInstance().post(event);
    }
}
