package com.quavovo.rtmplive.model;

/**
 * One gift in the gift dialog. Paid gifts carry id; owned and packet gifts carry gid and num.
 * gid stays -1 when the server sends none, and packetid stays -1 for a gift from no packet.
 */
public class GiftDialogEveryBean {

	private int id;
	private int gid = -1;
	private String name;
	private String image;
	private int price;
	private String currency;
	private int num;
	private int type;
	private int new_mark;
	private int packetid = -1;
	private long addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * 1 sends once, 2 sends in a combo session.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNew_mark() {
		return new_mark;
	}

	public void setNew_mark(int new_mark) {
		this.new_mark = new_mark;
	}

	public int getPacketid() {
		return packetid;
	}

	public void setPacketid(int packetid) {
		this.packetid = packetid;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

}
