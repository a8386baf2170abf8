package com.quavovo.rtmplive.model;

/**
 * A gift sent in a live room, as the room event "gift" object carries it. type 2 gifts of one
 * sender and session are counted together.
 */
public class GiftBean {

	private int giftId;
	private String name;
	private int price;
	private String url;
	private String session;
	private int type;

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
