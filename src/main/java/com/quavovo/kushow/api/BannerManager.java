/*
 * Fetches activity banners from the server and broadcasts them to registered listeners through a
 * lazily created singleton. requestBanners sends the kind as the request's extra, and onResult
 * hands it back to each listener as the tag, so callers can tell results for different kinds
 * apart. Listeners hear back only for HTTP 200 replies.
 */
package com.quavovo.kushow.api;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.ResponseParser;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager implements RequestSender.ResultCallback {

	private static BannerManager instance;
	
	private ArrayList<BannerListener> listeners;
	
	public static interface BannerListener {
		public void onBannersLoaded(boolean result, ArrayList<Banner> banners,
                                    int tag);
	}
	
	private BannerManager() {
		listeners = new ArrayList<BannerListener>();
	}
	
	public static BannerManager getInstance() {
		if (instance == null) {
			synchronized (BannerManager.class) {
				if (instance == null) {
					instance = new BannerManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Adding the same listener twice keeps one entry, so it is not notified twice per result.
	 */
	public void addListener(BannerListener listener){
		if (!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeListener(BannerListener listener){
		listeners.remove(listener);
	}
	
	public void requestBanners(int kind){
		RequestParams params = new RequestParams();
		params.put("kind", kind);
		params.put("action", "GetActivityList");
		
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, this, TYPE_REQUEST_BANNERS, kind);
	}

	private static final int TYPE_REQUEST_BANNERS = 1;
	
	@Override
	public void onResult(int statusCode, String content,
			int requestType, Object extra) {
		switch (requestType) {
		case TYPE_REQUEST_BANNERS:
			ArrayList<Banner> banners = null;
			boolean succeeded = false;
			if (statusCode == 200) { // success
				banners = new ArrayList<Banner>();
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray data = ResponseParser.getResponseArray(jsonObject);
					if (data != null) {
						for (int i=0; i<data.length(); i++){
							JSONObject bannerJsonObject = data.getJSONObject(i);
							// Each banner is parsed in its own try, so one malformed entry is
							// skipped while the rest are still delivered.
							try {
								banners.add(Banner.parseFromJson(bannerJsonObject));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// A null array from ResponseParser still counts as success with an empty list.
					// Only a failure on the body as a whole reports false, and then listeners
					// receive the non-null list holding whatever was gathered so far.
					succeeded = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (BannerListener listener:listeners){
					listener.onBannersLoaded(succeeded, banners, (Integer) extra);
				}
			}
			break;
		default:
			break;
		}
	}

}
