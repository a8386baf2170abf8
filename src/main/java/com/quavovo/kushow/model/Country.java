/*
 * Holds a country code and name; parseCountryFromJson requires both the country and code keys and
 * throws JSONException if either is missing.
 */
package com.quavovo.kushow.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {
	public String code;
	public String name;

	public static Country parseCountryFromJson(JSONObject json) throws JSONException {
		Country country = new Country();
		country.name = json.getString("country");
		country.code = json.getString("code");
		return country;
	}
}
