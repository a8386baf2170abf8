/*
 * Turns group notification JSON into listener calls. dispatch reads the method field. For method
 * 100 it forwards the result code, response text and reason as a notice. For method 101 it parses
 * a nested JSON string into a Group with its labels and members, then reports that group with the
 * status and result code. Listeners live in a concurrent queue, and each is added only once. Any
 * other method value, including the default of 0 when the field is missing, ends in a
 * RuntimeException.
 */
package com.quavovo.kushow.event;

import com.quavovo.kushow.model.Group;
import com.quavovo.kushow.model.GroupMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupEventDispatcher {

	private static GroupEventDispatcher instance = null;

	private ConcurrentLinkedQueue<GroupInfoListener> listeners = new ConcurrentLinkedQueue<GroupInfoListener>();

	public static GroupEventDispatcher getInstance() {

		if (instance == null) {
			instance = new GroupEventDispatcher();
		}

		return instance;
	}

	/**
	 * Removing before adding keeps one entry per listener (compared with equals) and moves a
	 * re-added listener to the end of the dispatch order.
	 */
	public void addListener(GroupInfoListener listener) {
		if (listener != null) {
			listeners.remove(listener);
			listeners.add(listener);
		}
	}

	public void removeListener(GroupInfoListener listener) {
		listeners.remove(listener);
	}

	public void dispatch(JSONObject jsonObject) {

		int method = 0;
		try {

			method = jsonObject.getInt("method");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Iterator<GroupInfoListener> it = listeners.iterator();

		switch (method) {
		// The fields are read again for every listener. If one is missing, each listener's call
		// fails and only a stack trace is printed.
		case 100:
			while (it.hasNext()) {

				GroupInfoListener listener = it.next();

				try {
					int resultCode = jsonObject.getInt("res_code");
					String response = jsonObject.getString("response");

					int reason = jsonObject.getInt("reason");

					listener.onGroupNotice(resultCode, response, reason);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;

		case 101:

			Group groupInfo;
			try {
				groupInfo = new Group();

				// response is text that parses to an object with an optional status and an info
				// field. info is itself text that parses to the group object.
				String responseStr = jsonObject.getString("response");

				JSONObject responseJson = new JSONObject(responseStr.toString());
				// status defaults to 200 when absent.
				int status = 200;
				if (responseJson.has("status")) {
					status = responseJson.getInt("status");
				}

				String infoStr = responseJson.getString("info");
				JSONObject response = new JSONObject(infoStr.toString());

				int groupId = response.getInt("id");
				groupInfo.id = groupId;

				// A 404 status yields a Group that carries only the id. Any other status requires
				// auth, name, person, max_person, label and members.
				if (status != 404) {

					int authMode = response.getInt("auth");
					String groupName = response.getString("name");
					int personCount = response.getInt("person");
					int maxPerson = response.getInt("max_person");

					JSONArray tag = response.getJSONArray("label");
					int labelCount = tag.length();
					ArrayList<String> labels = new ArrayList<>();
					for (int i = 0; i < labelCount; i++) {
						labels.add(tag.getString(i));
					}

					JSONArray groupMembers = response.getJSONArray("members");
					int memberCount = groupMembers.length();
					ArrayList<GroupMember> members = new ArrayList<>();

					for (int j = 0; j < memberCount; j++) {
						JSONObject member = groupMembers.getJSONObject(j);
						int uid = member.getInt("uid");
						int role = member.getInt("identity");

						GroupMember m = new GroupMember();
						m.groupId = groupId;
						m.uid = uid;
						m.role = role;

						members.add(m);

					}
					groupInfo.name = groupName;
					groupInfo.id = groupId;
					groupInfo.max_person = maxPerson;
					groupInfo.person = personCount;
					groupInfo.tags = labels;
					groupInfo.Auth = authMode;
					groupInfo.members = members;
				}
				// Listeners are called only after parsing succeeds. A JSON error anywhere above,
				// or a missing res_code, stops delivery to the remaining listeners.
				while (it.hasNext()) {
					GroupInfoListener listener = it.next();
					listener.onGroupUpdated(status, jsonObject.getInt("res_code"), groupInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			throw new RuntimeException("xx");
		}

	}

}
