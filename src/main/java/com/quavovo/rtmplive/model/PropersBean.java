/*
 * Carries a streamer's prop data: flower counts, a tips price, a duration, and a new gift kept as
 * a raw JSON array string. getNew_gift turns that string into one gift item on each call.
 */
package com.quavovo.rtmplive.model;

import com.quavovo.kushow.model.FriendsSongMenuGiftItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播道具结构体
 * 
 */
public class PropersBean {

	private int tips_price;
	private int remain_flower;// 剩余花
	private int max_flower;// 最大花个数
	private String new_gift;// 新礼物
	private long timelong;

	public int getTips_price() {
		return tips_price;
	}

	public void setTips_price(int tips_price) {
		this.tips_price = tips_price;
	}

	public int getRemain_flower() {
		return remain_flower;
	}

	public void setRemain_flower(int remain_flower) {
		this.remain_flower = remain_flower;
	}

	public int getMax_flower() {
		return max_flower;
	}

	public void setMax_flower(int max_flower) {
		this.max_flower = max_flower;
	}

	/**
	 * 新获取的礼物转为FriendsSongMenuGiftItem实体类返回
	 */
	public FriendsSongMenuGiftItem getNew_gift() {
		// Parses the whole array again on every call and returns only its first element. Null or
		// empty text, malformed JSON and an empty array each yield null.
		if (new_gift != null && !"".equals(new_gift)) {
			List<FriendsSongMenuGiftItem> gilist = new ArrayList<FriendsSongMenuGiftItem>();
			try {
				JSONArray giftitems = new JSONArray(new_gift);
				for (int i = 0, ei = giftitems.length(); i < ei; i++) {
					// Each element is read as a string and parsed again as an object. An element
					// that is not a JSON object therefore throws JSONException, and the whole call
					// returns null; an array of two objects yields the item built from the first.
					FriendsSongMenuGiftItem songMenuGiftItem = FriendsSongMenuGiftItem
							.parseFriendsSongMenuGiftItemFromJson(new JSONObject(giftitems.getString(i)));
					gilist.add(songMenuGiftItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			if (gilist != null && gilist.size() >= 1) {
				return gilist.get(0);
			} else {
				return null;
			}

		}
		return null;
	}

	public void setNew_gift(String new_gift) {
		this.new_gift = new_gift;
	}

	public long getTimelong() {
		return timelong;
	}

	public void setTimelong(long timelong) {
		this.timelong = timelong;
	}

}
