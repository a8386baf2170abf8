/*
 * Looks up which of the device's phone contacts have accounts. syncContacts queues
 * findFriendsByContacts on the long-task executor through ContactsSyncTask. That method reads and
 * normalizes every contact number, then sends the list as JSON to the index API.
 * FriendSearchResponseHandler fills in and posts the same ResponseEvent. When no usable number is
 * found, the event is posted at once as cancelled and no request is sent.
 */
package com.quavovo.kushow.util;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsFriendFinder {

	
	public static void syncContacts() {
		// The contacts query and the request setup then run on the executor thread, not on the
		// caller's thread.
		ExecutorManager.getInstance().executeLong(new ContactsSyncTask());
	}
	
	public static void findFriendsByContacts() {
		
		// This one event object is handed to the response handler, which sets its outcome flags
		// and posts it.
		final EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(801);
		String contactsJsonString = readContactPhones();
		if (TextUtils.isEmpty(contactsJsonString)) {
			event.cancelled = true;
			EventDispatcher.getInstance().post(event);
			return;
		}
		// Success starts false and only the handler sets it to true, and only when the reply
		// yields at least one list entry.
		event.success = false;
		RequestParams params = new RequestParams();
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("mobiles", contactsJsonString);
		params.put("action", "getFriendByMobile");
		HttpHelper.post(ApiUrls.indexUrl, params, 0, new FriendSearchResponseHandler(event), null);
	}

	/** 读取本地的手机通讯录数据 */
	private static String readContactPhones() {
		Cursor contactCursor = null;
		String result = null;
		try {
			JSONArray itemArray = new JSONArray();
			final String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  ContactsContract.CommonDataKinds.Phone.NUMBER };
			contactCursor = HSingApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
			if (contactCursor == null) {
				return result;
			}
			while (contactCursor.moveToNext()) {
				String phoneNumber = contactCursor.getString(1); // 号码
				if (!TextUtils.isEmpty(phoneNumber)) {
					phoneNumber = NumberFormatUtil.normalize(phoneNumber.trim());
					// A number without a leading '+' gets "+886-" prepended, so a normalized
					// "912345678" is sent as "+886-912345678".
					if (!phoneNumber.startsWith("+")) {
						phoneNumber = "+886" + "-" + phoneNumber;
					}
					// Skips the user's own number by exact string match against this prefixed
					// form.
					if (phoneNumber.equals(UserInfoCache.getInstance().getMyUserInfo().mobile)) {
						continue;
					}
					String name = contactCursor.getString(0);
					Logger.info("contacts", "name=" + name + ",number=" + phoneNumber);
					JSONObject item = new JSONObject();
					item.put("mobile", phoneNumber);
					item.put("uname", "" + name);
					itemArray.put(item);
				}
			}
			result = itemArray.toString();
			// Every kept number starts with '+', so an empty array "[]" has none and becomes null,
			// making the caller cancel instead of sending nothing; an exception also leaves null.
			if (!result.contains("+")) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactCursor != null && !contactCursor.isClosed()) {
				contactCursor.close();
			}
		}
		return result;
	}

}
