/*
 * Loads a country list from a cached JSON file and looks up names by code, and separately maps a
 * few dial prefixes to Chinese country names. The manager is a lazily built singleton;
 * loadCountries replaces the countries field on each call, and getCountryName calls it every time,
 * so each lookup rereads and reparses the file.
 */
package com.quavovo.kushow.manager;

import com.quavovo.kushow.model.Country;
import com.quavovo.kushow.util.PathUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager {
	
	private static CountryManager instance;
	private ArrayList<Country> countries;
	
	public static CountryManager getInstance() {
		if (instance == null) {
			synchronized (CountryManager.class) {
				if (instance == null) {
					instance = new CountryManager();
				}
			}
		}
		return instance;
	}
	
	private CountryManager() {
	}
	
	/**
	 * Expects a JSON array of objects, each with country and code keys; a JSONException stops
	 * parsing and returns the countries read so far, possibly none.
	 */
	public ArrayList<Country> loadCountries() {
		countries = new ArrayList<Country>();

		String strCountries = PathUtils.readFile(new File(PathUtils.getDownloadCacheDir(), "country_list"));
		try {
			JSONArray countriesArray = new JSONArray(strCountries);
			for (int i = 0; i < countriesArray.length(); i++) {
				JSONObject obj = (JSONObject)countriesArray.get(i);
				Country country = Country.parseCountryFromJson(obj);
				countries.add(country);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countries;
	}
	
	/**
	 * Returns the first country whose code matches, or an empty string when none does.
	 */
	public String getCountryName(String countryCode) {
		String country_name = "";
		ArrayList<Country> countries = loadCountries();
		for (int i = 0; i < countries.size(); i++) {
			Country country = countries.get(i);
			if (countryCode.equals(country.code)) {
				country_name = country.name;
				break;
			}
		}
		
		return country_name;
	}
	
	public String getCountryNameByPhoneCode(String countryCode) {
		
		String country_name = "";
		
		switch(countryCode){
		case "+886":
			country_name = "台灣";
			break;
		case "+86":
			country_name = "中國";
			break;
		case "+852":
			country_name = "香港";
			break;
		case "+60":
			country_name = "馬來西亞";
			break;
		case "+65":
			country_name = "新加坡";
			break;
		// Unknown prefixes, such as +1, fall through to here and return an empty string.
		default:	
			break;
		}
		
		return country_name;
	}
}
