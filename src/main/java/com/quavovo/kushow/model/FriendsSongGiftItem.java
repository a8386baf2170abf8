/*
 * Summarises one user's gifts: the user info is parsed from the same object that holds the consume
 * and gifts keys.
 */
package com.quavovo.kushow.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongGiftItem {
	
	private static final int MAX_SIZE = 5;
	public UserInfo mUserInfo;
	public int mAmount;		
	public int mConsume;
	public ArrayList<FriendsSongMenuGiftItem> mGifts;
	
	public static FriendsSongGiftItem parseFriendsSongGiftItemFromJson(JSONObject obj) throws JSONException {
		FriendsSongGiftItem item = new FriendsSongGiftItem();
		item.mUserInfo = UserInfo.parseFromJson(obj);

		if (obj.has("consume")) {
			item.mConsume = obj.getInt("consume");
		}
		// Without a gifts key, mGifts stays null and mAmount stays 0.
		if (obj.has("gifts")) {
			JSONArray gifts = obj.getJSONArray("gifts");
			if (gifts != null) {
				item.mGifts = new ArrayList<FriendsSongMenuGiftItem>();
				for (int i=0; i<gifts.length(); i++) {
					FriendsSongMenuGiftItem gift = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(gifts.getJSONObject(i));
					// Only the first MAX_SIZE gifts are kept, but every gift's amount is summed:
					// seven gifts of amount 2 keep five and give mAmount 14.
					if (i < MAX_SIZE) {
						item.mGifts.add(gift);
					}
					item.mAmount += gift.mAmount;
				}
			}
		}
		return item;
	}
}
