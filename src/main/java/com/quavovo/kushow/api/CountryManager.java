/*
 * Keeps the country list. It fetches the list from the server and mirrors each successful,
 * non-empty reply into a country_list file in the download cache directory. loadCountriesFromCache
 * reads that same file back, so a cached list exists only after an earlier successful
 * requestCountries. Both paths report to registered listeners through separate methods, pass the
 * caller's tag through unchanged, and always hand listeners a non-null list.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.model.Country;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryManager implements RequestSender.ResultCallback {

	private static CountryManager instance;
	
	private ArrayList<CountryListener> listeners;
	
	public static interface CountryListener {
		public void onCountriesLoadedFromCache(boolean ok, ArrayList<Country> countries, int tag);
		public void onCountriesLoaded(boolean ok, ArrayList<Country> countries, int tag);
	}
	
	private CountryManager(){
		listeners = new ArrayList<CountryListener>();
	}
	
	public static CountryManager getInstance(){
		if (instance == null){
			synchronized (CountryManager.class) {
				if (instance == null){
					instance = new CountryManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(CountryListener listener){
		if (!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeListener(CountryListener listener){
		listeners.remove(listener);
	}
	
	public boolean requestCountries(int tag){
		RequestParams params = new RequestParams();
		params.put("action", "GetCountry");
		return RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, TYPE_REQUEST_COUNTRIES, tag);
	}
	
	/**
	 * Runs synchronously and notifies listeners before returning. result stays false, with an
	 * empty list, when the file is missing, holds an empty array or is not a valid JSON array.
	 */
	public boolean loadCountriesFromCache(int tag){
		boolean result = false;
		File file = new File(PathUtils.getDownloadCacheDir(), "country_list");
		ArrayList<Country> countries = new ArrayList<Country>();
		if (file.exists()){
			try {
				String content = PathUtils.readFile(file);
				JSONArray jsonArray = new JSONArray(content);
				if (jsonArray != null && jsonArray.length() > 0){
					int length = jsonArray.length();
					result = true;
					for (int i=0; i<length; i++){
						Country country = Country.parseCountryFromJson(jsonArray.getJSONObject(i));
						countries.add(country);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (CountryListener listener:listeners){
			listener.onCountriesLoadedFromCache(result, countries, tag);
		}
		return result;
	}
	
	private static final int TYPE_REQUEST_COUNTRIES = 1;
	
	@Override
	public void onResult(int statusCode, String content,
			int requestType, Object extra) {
		boolean succeeded = false;
		ArrayList<Country> countries = null;
		if (statusCode == 200) { // POST request succeeded
			try {
				JSONObject jsonObject = new JSONObject(content);
				succeeded = ResponseParser.isSuccess(jsonObject);
				switch (requestType){
				case TYPE_REQUEST_COUNTRIES:
					// A reply whose success flag is false still reaches onCountriesLoaded as false
					// with an empty list, not through the failure path.
					countries = new ArrayList<Country>();
					if (succeeded) {
						JSONArray data = jsonObject.getJSONArray("response_data");
						String dataContent = data.toString();
						// The raw array text is written before the entries are parsed, so the file
						// mirrors the server data as received. An empty array leaves any earlier
						// cache file untouched.
						if (data != null && data.length() > 0){
							PathUtils.writeTextLine(new File(PathUtils.getDownloadCacheDir(), "country_list"), dataContent, false);
						}
						int length = data.length();
						for (int i = 0; i < length; i++) {
							Country country = Country
									.parseCountryFromJson(data.getJSONObject(i));
							countries.add(country);
						}
					}
					for (CountryListener listener:listeners){
						// The tag arrives as the request's extra, boxed as an Integer by
						// requestCountries.
						listener.onCountriesLoaded(succeeded, countries, (Integer) extra);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyCountriesFailed(requestType, extra);
			}
		} else {
			notifyCountriesFailed(requestType, extra);
		}
	}

	/**
	 * Only the country request type is reported; listeners get false and a fresh empty list rather
	 * than null.
	 */
	private void notifyCountriesFailed(int requestType, Object extra) {
		if (requestType == TYPE_REQUEST_COUNTRIES) {
			for (CountryListener listener:listeners){
				listener.onCountriesLoaded(false, new ArrayList<Country>(), (Integer) extra);
			}
		}
	}

}
