/*
 * Plain holder for one live-list room: every field is set and read through a getter and setter,
 * and nothing is computed here.
 */
package com.quavovo.rtmplive.model;

/**
 * One room of the live list ("rlist"). type 1 and 2 are live, 3 and 4 on break; 1 and 3 are rooms
 * of followed users. createTime is in seconds.
 */
public class LiveShowListBean {

	private int rid;
	private int owner;
	/**
	 * For example, type 4 is an unfollowed room on break, and type 1 is a followed room that is
	 * live.
	 */
	private int type;
	/**
	 * To get milliseconds, multiply by 1000L: a seconds value like 1,500,000,000 times int 1000
	 * would overflow an int.
	 */
	private int createTime;
	private String name;
	private String nick;
	private String pic;
	private String thumbUrl;
	private String identity_icon;
	private int users;
	private int praise;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getIdentity_icon() {
		return identity_icon;
	}

	public void setIdentity_icon(String identity_icon) {
		this.identity_icon = identity_icon;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

}
