/*
 * Parses one product's JSON into fields with optString, so a missing key gives an empty string,
 * while malformed JSON makes the constructor throw JSONException. itemType comes from the caller
 * and is kept apart from the JSON type field; toString shows the raw JSON.
 */
package com.quavovo.kushow.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	public SkuDetails(String itemType,String json) throws JSONException{
			this.itemType = itemType;
			this.json = json;
			JSONObject o = new JSONObject(json);
			productId = o.optString("productId");
			type = o.optString("type");
			price = o.optString("price");
			title = o.optString("title");
			description = o.optString("description");
		}
	
	String itemType;
	String productId;
	public String getProductId(){
		return productId;
	}
	
	String type;
	String price;
	public String getPrice(){
		return price;
	}
	
	String title;
	String description;
	public String getDescription(){
		return description;
	}
	
	String json;
	
	@Override
	public String toString(){
		return "SkuDetails:"+json;
	}
}
