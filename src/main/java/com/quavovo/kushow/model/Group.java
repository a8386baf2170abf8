/*
 * Holds a group's id, name, counts, tags and members, with a lookup of members by uid and a
 * display name.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {
	public int id;
	public String name;
	public int manager;
	public int person;
	public int max_person;
	public int Auth;
	public ArrayList<String> tags;
	public ArrayList<GroupMember> members;

	@Override
	public String toString() {
		return "Group [id=" + id + ", name=" + name + ", manager=" + manager + ", members=" + members + "]";
	}

	/**
	 * Returns name when non-empty; otherwise joins member names with commas and drops the last
	 * comma, so members A and B give A,B and no members give an empty string. name must be
	 * non-null, and members too when name is empty.
	 */
	public String getName() {
		String result = null;

		if (name.length() != 0) {
			result = name;
		} else {
			StringBuffer buf = new StringBuffer();
			for (GroupMember member : members) {
				UserInfo user = null;
				if (user != null) {
					buf.append(user.nick + ",");
					member.name = user.nick;
				} else {
					buf.append(member.name + ",");
				}
			}
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.toString().length() - 1);
			}
			result = buf.toString();
		}

		return result;
	}

	public boolean isGroupOwner() {
		return false;
	}

	/**
	 * Linear search returning the first member with this uid, or null when there is none or
	 * members is null.
	 */
	public GroupMember getGroupMember(int uid) {
		if (members != null) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				GroupMember member = members.get(i);
				if (member.uid == uid) {
					return member;
				}
			}
		}
		return null;
	}

}
