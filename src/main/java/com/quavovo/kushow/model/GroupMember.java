/*
 * Plain record of one member's group id, uid, name and role.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

public class GroupMember implements Serializable  {
	public int groupId;
	public int uid;
	public String name;
	public int role;
}
