/*
 * Turns the friend-search reply into a sectioned list and posts the ResponseEvent passed in by
 * ContactsFriendFinder. Registered contacts who are not yet followed go under an "add" header.
 * Contacts without an account go under an "invite" header. Registered contacts already followed
 * are left out. The list goes into extraInfo, with success set only when the list is non-empty.
 * Malformed JSON sets parseError and a transport failure sets netInvalid; the event is posted in
 * each case.
 */
package com.quavovo.kushow.util;

import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.ContactsUser;
import com.quavovo.kushow.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendSearchResponseHandler extends AsyncHttpResponseHandler {
	
	final EventDispatcher.ResponseEvent event;
	
	FriendSearchResponseHandler(final EventDispatcher.ResponseEvent event) {
		super();
		this.event = event;
	}
	
	@Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String responseString = new String(responseBody);
		try {
			JSONObject rootObject = new JSONObject(responseString);
			JSONObject response_data = rootObject.getJSONObject("response_data");
			int rescode = response_data.getInt("rescode");
			// Any other rescode builds nothing, and the event is posted with success still false.
			if (rescode == 200) {
				ArrayList<ContactsUser> contactsUserList = new ArrayList<>();
				ArrayList<ContactsUser> focusList = new ArrayList<>();
				ArrayList<ContactsUser> inviteList = new ArrayList<>();
				ArrayList<Integer> contactsUidList = new ArrayList<>();
				JSONArray mobileFriends = response_data.getJSONArray("mobile_friends");
				int length = mobileFriends.length();
				for (int i=0; i<length; i++) {
					JSONObject userObject = mobileFriends.optJSONObject(i);
					ContactsUser user = new ContactsUser();
					user.name = userObject.getString("uname");
					user.mobile = userObject.getString("mobile");
					boolean isRcUser = userObject.getBoolean("rc_user");
					if (isRcUser) {
						user.uid = userObject.getInt("uid");
						// Every registered contact's uid is collected here, followed or not, and
						// the whole list is passed to the cache lookup below.
						contactsUidList.add(user.uid);
						if (!RelationManager.getInstance().isFocused(user.uid)) {
							user.isFocus = false;
							user.type = ContactsUser.TYPE_HSING_USER;
							focusList.add(user); 
						}
					} else {
						user.uid = 0;
						user.type = ContactsUser.TYPE_NOT_HSING_USER;
						inviteList.add(user);
					}
				}
				if (focusList.size() > 0) {
					// A user with no cached info keeps userInfo unset. For two registered
					// contacts, one of them already followed, plus one non-user, the result is:
					// add header, the unfollowed user, invite header, the non-user.
					SparseArray<UserInfo> userInfoList = UserInfoCache.getInstance().getUserInfos(contactsUidList);
					for (ContactsUser item : focusList) {
						UserInfo userInfo = userInfoList.get(item.uid);
						if (userInfo != null) {
							item.userInfo = userInfo;
						}
					}
					ContactsUser section = new ContactsUser();
					section.type = ContactsUser.TYPE_SECTION;
					// The header text is the count followed by the resource string, so three users
					// give "3" immediately followed by that string.
					section.section = focusList.size() + HSingApplication.getInstance().getString(R.string.find_friend_add_section);
					contactsUserList.add(section);
					contactsUserList.addAll(focusList);
				}
				if (inviteList.size() > 0) {
					ContactsUser section = new ContactsUser();
					section.type = ContactsUser.TYPE_SECTION;
					section.section = inviteList.size() + HSingApplication.getInstance().getString(R.string.find_friend_invite_section);
					contactsUserList.add(section);
					contactsUserList.addAll(inviteList);
				}
				if (contactsUserList.size() > 0) {
					event.success = true;
					event.extraInfo = contactsUserList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parsing stops at the first bad field, no partial list is attached, and the event is
			// still posted below.
			event.parseError = true;
		}
		EventDispatcher.getInstance().post(event);
    }
	
	@Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Only netInvalid is set; success stays false as it was before the request.
		event.netInvalid = true;
		EventDispatcher.getInstance().post(event);
	}
}
