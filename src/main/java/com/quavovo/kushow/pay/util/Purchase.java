/*
 * Turns one purchase reply into fields at construction: the JSON text is parsed once, the getters
 * only read what the constructor stored, and the raw JSON and signature are kept as passed in.
 */
package com.quavovo.kushow.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed JSON and its signature.
 */
public class Purchase {
	String itemType;
	String orderId;
	String sku;
	long purchaseTime;
	String developerPayload;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// Throws JSONException when the text is not a JSON object, so no Purchase is built from
		// it; missing keys become empty strings, and a missing purchaseTime becomes 0.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		developerPayload = o.optString("developerPayload");
		// Prefers a "token" key and falls back to "purchaseToken"; with neither, the token is
		// empty.
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
