package com.quavovo.rtmplive.model;

/**
 * One row of a live room contribution rank. coins and flowers are the room totals, which the
 * presenter writes into the first row only.
 */
public class ContributionDialogBean {

	private int uid;
	private String nick;
	private String avatar;
	private String identity_icon;
	private int coin;
	private int flower;
	private int coins;
	private int flowers;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIdentity_icon() {
		return identity_icon;
	}

	public void setIdentity_icon(String identity_icon) {
		this.identity_icon = identity_icon;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getFlowers() {
		return flowers;
	}

	public void setFlowers(int flowers) {
		this.flowers = flowers;
	}

}
