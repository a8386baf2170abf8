/*
 * Holds one ad entry and converts it to and from JSON. parseAdFromJson reads each key only when
 * present, leaving missing ones at 0, null or false; toJsonObject writes all eight fields, and the
 * two list methods apply these per element over a JSON array string, so a list written by
 * toJsonArrayString can be read back by parseAdPagesFromJson.
 */
package com.quavovo.kushow.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPage implements Serializable {

	public int id;

	public String name;

	public String image;

	public String link;

	public long starttime;

	public long endtime;

	public int showtime;

	public boolean show;

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean getShow() {
		return show;
	}

	/**
	 * Takes an int: any nonzero value means shown, so 2 sets true and 0 sets false.
	 */
	public void setShow(int show) {
		this.show = show != 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	
	public static AdsPage parseAdFromJson(JSONObject jsonObj) throws JSONException {
		AdsPage page = new AdsPage();
		if (jsonObj.has("id")) {
			page.id = jsonObj.getInt("id");
		}
		if (jsonObj.has("name")) {
			page.name = jsonObj.getString("name");
		}
		if (jsonObj.has("image")) {
			page.image = jsonObj.getString("image");
		}
		if (jsonObj.has("link")) {
			page.link = jsonObj.getString("link");
		}
		if (jsonObj.has("starttime")) {
			page.starttime = jsonObj.getLong("starttime");
		}
		if (jsonObj.has("endtime")) {
			page.endtime = jsonObj.getLong("endtime");
		}
		if (jsonObj.has("showtime")) {
			page.showtime = jsonObj.getInt("showtime");
		}
		// Read with getBoolean, which matches what toJsonObject writes; a value such as 1 throws
		// JSONException instead of being treated as true.
		if (jsonObj.has("show")) {
			page.show = jsonObj.getBoolean("show");
		}
		return page;
	}

	/**
	 * Any JSONException, from malformed text or a bad element, ends the loop and returns the ads
	 * parsed before it; it is not passed to the caller.
	 */
	public static ArrayList<AdsPage> parseAdPagesFromJson(String pages) {
		ArrayList<AdsPage> ads = new ArrayList<AdsPage>();
		try {
			JSONArray array = new JSONArray(pages);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AdsPage ad = AdsPage.parseAdFromJson(obj);
				ads.add(ad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ads;
	}
	
	public static JSONObject toJsonObject(AdsPage page) {
		JSONObject obj = new JSONObject();	
		try {
			obj.put("id", page.id);
			obj.put("name", page.name);
			obj.put("image", page.image);
			obj.put("link", page.link);
			obj.put("starttime", page.starttime);
			obj.put("endtime", page.endtime);
			obj.put("showtime", page.showtime);
			obj.put("show", page.show);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Each page becomes one element in list order; an empty list gives an empty JSON array.
	 */
	public static String toJsonArrayString(ArrayList<AdsPage> pages) {
		JSONArray array = new JSONArray();
		for (AdsPage page : pages) {
			array.put(AdsPage.toJsonObject(page));
		}
		return array.toString();
	}
	
	
}
