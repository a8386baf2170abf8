/*
 * Describes one gift option, filled from JSON by parseFriendsSongMenuGiftItemFromJson, which reads
 * each of nine keys only when present and leaves absent ones at 0 or null. The parser never sets
 * mIsFree, so it stays false on a freshly parsed item.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongMenuGiftItem implements Serializable {
	private static final long serialVersionUID = 560757436768710821L;
	public static final int ID_FLOWER = 0;
	public static final String IMAGE_FLOWER = "image_flower";

	public int mId;
	public String mName;
	public int mPrice;
	public String mImage;
	public int mAmount;		// 禮物數量
	public int mType;
	public String mCurrency;
	public int mNum;
	public int mTotal;
	public boolean mIsFree;

	/**
	 * A key holding a value of the wrong type, such as a price of abc, throws JSONException to the
	 * caller.
	 */
	public static FriendsSongMenuGiftItem parseFriendsSongMenuGiftItemFromJson(JSONObject json) throws JSONException {
		FriendsSongMenuGiftItem item = new FriendsSongMenuGiftItem();
		if (json.has("id")) {
			item.mId = json.getInt("id");
		}
		if (json.has("name")) {
			item.mName = json.getString("name");
		}
		if (json.has("price")) {
			item.mPrice = json.getInt("price");
		}
		if (json.has("image")) {
			item.mImage = json.getString("image");
		}
		if (json.has("amount")) {
			item.mAmount = json.getInt("amount");
		}
		if (json.has("type")) {
			item.mType = json.getInt("type");
		}
		if (json.has("currency")) {
			item.mCurrency = json.getString("currency");
		}
		if (json.has("num")) {
			item.mNum = json.getInt("num");
		}
		if (json.has("total")) {
			item.mTotal = json.getInt("total");
		}
		return item;
	}

}
