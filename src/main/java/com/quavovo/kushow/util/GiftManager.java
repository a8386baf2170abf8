/*
 * Singleton that requests gift menus, sends gifts and loads gift ranks through RequestSender, then
 * passes the parsed results to the registered GiftListeners. Requests sent with the shared
 * GiftResponseHandler carry an integer id, which handleResponse switches on: 0 for the menu, 1 for
 * a send, 2 for the charm rank, 3 for the user rank and 4 for the live-show menu. Methods that
 * take their own ResultCallback skip that switch. Gift menus are cached as raw JSON files in the
 * download cache directory, and loadGiftList reads this cache before it uses the network.
 */
package com.quavovo.kushow.util;

import JNI.pack.IMInterface;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.rtmplive.model.GiftDialogBean;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftManager
{
	public static enum GiftPurchaseState
	{
		COIN_NOT_ENOUGH, BALANCE_NOT_ENOUGH, BOTH_ENOUGH
	}

	private static GiftManager instance = null;

	public static int[] quickGiftCounts = { 1, 5, 8, 10 };
	public static int[] bulkGiftCounts = { 1, 10, 66, 100 };

	/**
	 * Created by the first addListener call; null means no one has registered, and every dispatch
	 * checks for it.
	 */
	private ArrayList<GiftListener> listeners = null;
	public GiftPurchaseState purchaseState = GiftPurchaseState.BOTH_ENOUGH;
	/**
	 * One instance serves every request routed through the id switch in handleResponse.
	 */
	private GiftResponseHandler responseHandler;
	private Context context;

	private GiftManager()
	{
		// The application context lives as long as the singleton does.
		context = HSingApplication.getInstance();
		responseHandler = new GiftResponseHandler();
	}

	public static GiftManager getInstance()
	{
		// Double-checked, so the lock is taken only while instance is still null.
		if (instance == null)
		{
			synchronized (GiftManager.class)
			{
				if (instance == null)
				{
					instance = new GiftManager();
				}
			}
		}
		return instance;
	}

	public void addListener(GiftListener listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList<GiftListener>();
		}
		// Duplicates are ignored, so a listener that registers twice is still called once per
		// event.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeListener(GiftListener listener)
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * A cached menu wins: if cache_gift_list yields at least one gift, listeners get it and no
	 * request is sent. An empty or unparsable cache falls through to a GetGiftList request with id
	 * 0.
	 */
	public void loadGiftList()
	{
		ArrayList<FriendsSongMenuGiftItem> freeList = new ArrayList<FriendsSongMenuGiftItem>();
		File f = new File(PathUtils.getDownloadCacheDir(), "cache_gift_list");
		if (f.exists())
		{
			String json = PathUtils.readFile(f);
			parseGiftMenu(json, freeList);
			if (! freeList.isEmpty()) {
				if (listeners != null) {
					for (GiftListener listener : listeners)
					{
						// parseGiftMenu fills a single list, so free and paid gifts both arrive
						// here, and the pay list is null, unlike the empty list passed on the
						// network path.
						listener.onGiftMenuLoaded(true, freeList, null);
					}
				}
				return;
			}
		}

		RequestParams params = new RequestParams();
		params.put("action", "GetGiftList");
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
				responseHandler, 0, null);
	}

	/**
	 * Returns the cached owned-gift bean at once, or null if the file is missing or cannot be
	 * parsed, and always sends a fresh GetOwnedGift request whose reply goes to the caller's
	 * callback, not to the listeners.
	 */
	public GiftDialogBean loadOwnedGifts( RequestSender.ResultCallback resultCallback){
		File f = new File(PathUtils.getDownloadCacheDir(), "cache_liveshow_gift_list2");
		GiftDialogBean giftBean = null;
		try {
			if (f.exists()){
				String json = PathUtils.readFile(f);
				giftBean = JSON.parseObject(json,GiftDialogBean.class);
			}
		} catch (Exception e) {

		}


		RequestParams params = new RequestParams();
		params.put("action", "GetOwnedGift");
		params.put("version",1);
		RequestSender.sendRequest(ApiUrls.liveUrl, RequestSender.HttpMethod.GET, params,
				resultCallback, 4, null);

		return giftBean;
	}

	/**
	 * Unpack names one owned gift by its payment id and gift id, and the reply goes only to
	 * resultCallback.
	 */
	public void unpackGift(int paymentId ,int giftId, RequestSender.ResultCallback resultCallback) {
		RequestParams params = new RequestParams();
		params.put("action", "Unpack");
		params.put("pid",paymentId);
		params.put("gid",giftId);
		params.put("version",1);
		RequestSender.sendRequest(ApiUrls.liveUrl, RequestSender.HttpMethod.GET, params,
				resultCallback, 4, null);
	}


	public void sendGift(int count, VideoItem video,
			FriendsSongMenuGiftItem gift)
	{
		RequestParams params = new RequestParams();
		params.put("action", "SendGift");
		params.put("vid", video.getId());
		params.put("gid", gift.mId);
		params.put("qty", count);

		// The Bundle travels with the request as its arg, because case 1 of handleResponse gets
		// these details back only through it.
		Bundle args = new Bundle();
		args.putInt("extra_count", count);
		args.putInt("extra_uid", video.getUid());
		args.putInt("extra_video_id", video.getId());
		args.putString("extra_desc", video.getDesc());
		args.putString("extra_cover", video.getCover_img());
		args.putString("extra_name", gift.mName);
		// Cost is price times count, e.g. 20 × 5 = 100. Free gifts record it under the coin key
		// and paid gifts under the balance key; the other key is left out, so getInt later reads 0
		// for it.
		int cost = gift.mPrice * count;
		if (gift.mIsFree)
		{
			args.putInt("extra_cost_coin", cost);
		}
		else
		{
			args.putInt("extra_cost_balance", cost);
		}

		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
				responseHandler, 1, args);
	}
	/**
	 * 赠送礼物
	 */
	public void sendGiftToRoom(int quantity, int room_id, int gift_type, int gift_id,
							   RequestSender.ResultCallback resultCallback) {

		// Targets a room id instead of a video id and sends gift_type as owned.
		RequestParams params = new RequestParams();

		params.put("action", "SendGift");
		params.put("rid", room_id);
		params.put("gid", gift_id);
		params.put("qty", quantity);
		params.put("owned",gift_type);

		// The full GET URL, liveUrl plus the encoded params, is handed to sendRequest as its last
		// argument.
		String url = ApiUrls.liveUrl + "?" + (params != null ? params.toString() : "");
		RequestSender.sendRequest(ApiUrls.liveUrl, RequestSender.HttpMethod.GET, params,
				resultCallback, 1, url);
	}

	/**
	 * Paged by start and count, and the reply is handled as id 2.
	 */
	public void loadGiftRankByCharm(int videoId, int start, int count)
	{
		RequestParams params = new RequestParams();
		params.put("action", "GetGiftRankByCharm");
		params.put("vid", videoId);
		params.put("start", start);
		params.put("qty", count);
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params,
				responseHandler, 2, null);
	}

	/**
	 * The only request here sent by POST, carrying the current user's uid and token, and the reply
	 * is handled as id 3.
	 */
	public void loadUserGiftRank(int videoUid)
	{
		RequestParams params = new RequestParams();
		params.put("action", "GetUserGiftRank");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("videoUid", videoUid);
		RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params,
				responseHandler, 3, null);
	}

	/**
	 * Forwards every callback unchanged, so all id-based handling stays in handleResponse.
	 */
	private class GiftResponseHandler implements RequestSender.ResultCallback
	{
		@Override
		public void onResult(int resultCode, String response, int id,
				Object arg)
		{
			handleResponse(resultCode, response, id, arg);
		}
	}

	/**
	 * On a non-200 status, listeners hear of the failure for ids 0, 4 and 2, while ids 1 and 3
	 * notify no one. For ids 0 and 4, a 200 reply that parseGiftMenu rejects also notifies no one.
	 */
	public void handleResponse(int resultCode, String response, int id,
			Object arg)
	{
		switch (id)
		{
			case 0: // load gift list
			{
				ArrayList<FriendsSongMenuGiftItem> freeGiftItems = new ArrayList<FriendsSongMenuGiftItem>();
				ArrayList<FriendsSongMenuGiftItem> payGiftItems = new ArrayList<FriendsSongMenuGiftItem>();
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					// payGiftItems stays empty, because parseGiftMenu puts paid gifts into
					// freeGiftItems as well, marked with mIsFree false.
					boolean success = parseGiftMenu(response, freeGiftItems);
					if (success)
					{
						// Only a reply that parsed is cached, so the next loadGiftList skips the
						// network.
						PathUtils.writeTextLine(new File(PathUtils
								.getDownloadCacheDir(), "cache_gift_list"),
								response, false);
						if (listeners != null)
						{
							for (GiftListener listener : listeners)
							{
								listener.onGiftMenuLoaded(true, freeGiftItems,
										payGiftItems);
							}
						}
					}
				}
				else
				{
					if (listeners != null)
					{
						for (GiftListener listener : listeners)
						{
							listener.onGiftMenuLoaded(false, freeGiftItems,
									payGiftItems);
						}
					}
				}
				break;
			}
			// Same as case 0, but the reply is cached as cache_liveshow_gift_list2, the file
			// loadOwnedGifts reads as a GiftDialogBean.
			case 4: // load gift list
			{
				ArrayList<FriendsSongMenuGiftItem> freeGiftItems = new ArrayList<FriendsSongMenuGiftItem>();
				ArrayList<FriendsSongMenuGiftItem> payGiftItems = new ArrayList<FriendsSongMenuGiftItem>();
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					boolean success = parseGiftMenu(response, freeGiftItems);
					if (success)
					{
						PathUtils.writeTextLine(new File(PathUtils
										.getDownloadCacheDir(), "cache_liveshow_gift_list2"),
								response, false);
						if (listeners != null)
						{
							for (GiftListener listener : listeners)
							{
								listener.onGiftMenuLoaded(true, freeGiftItems,
										payGiftItems);
							}
						}
					}
				}
				else
				{
					if (listeners != null)
					{
						for (GiftListener listener : listeners)
						{
							listener.onGiftMenuLoaded(false, freeGiftItems,
									payGiftItems);
						}
					}
				}
				break;
			}
			case 1: // send gift
			{
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					try
					{
						JSONObject responseObj = new JSONObject(response);
						JSONObject status = responseObj
								.getJSONObject("response_status");
						// Success is signalled by response_status having no code, and any code
						// present is passed to listeners as the error.
						if (!status.has("code"))
						{
							Bundle args = (Bundle) arg;
							int count = args.getInt("extra_count");
							int coinCost = args.getInt("extra_cost_coin");
							int balanceCost = args
									.getInt("extra_cost_balance");
							String name = args.getString("extra_name");
							String desc = args.getString("extra_desc");
							int videoId = args.getInt("extra_video_id");
							int uid = args.getInt("extra_uid");
							String cover = args.getString("extra_cover");
							// IM text is the sender's nick, the send_you string, the count, 個 and
							// the gift name, e.g. count 5 and name Rose end in 5個Rose.
							String msg = UserInfoCache.getInstance()
									.getMyUserInfo().nick
									+ HSingApplication.getInstance().getString(R.string.send_you)
									+ count
									+ "個"
									+ name;

							JSONObject json = new JSONObject();
							try
							{
								json.put("gift", count + "個" + name);
								json.put("desc", desc);
								json.put("video_id", videoId);
								json.put("name", UserInfoCache.getInstance()
										.getMyUserInfo().nick);
								json.put("body",
										HSingApplication.getInstance().getString(R.string.send_you)
												+ count + "個" + name);
								json.put("cover_img", cover);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// The video owner is told through IMInterface.talkto, with type 101,
							// the text and the JSON payload, before any listener is called.
							IMInterface.talkto(uid, 101,
									msg, json.toString());

							JSONObject data = responseObj
									.getJSONObject("response_data");
							if (listeners != null)
							{
								for (GiftListener listener : listeners)
								{
									// On success error is 0, and the two costs come from the
									// Bundle, so listeners learn which currency was spent.
									listener.onGiftSent(0, data, count,
											coinCost, balanceCost);
								}
							}
						}
						else
						{
							int error = status.getInt("code");
							if (listeners != null)
							{
								for (GiftListener listener : listeners)
								{
									listener.onGiftSent(error, null, 0, 0, 0);
								}
							}
						}
					}
					catch (JSONException e)
					{
						// A malformed reply is only logged, and listeners get no onGiftSent.
						e.printStackTrace();
					}
				}
				break;
			}
			case 2: // get gift rank
			{
				ArrayList<FriendsSongGiftItem> gifts = new ArrayList<FriendsSongGiftItem>();
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					try
					{
						JSONObject responseObj = new JSONObject(response);
						JSONArray datas = ResponseParser
								.getResponseArray(responseObj);
						for (int i = 0; i < datas.length(); i++)
						{
							JSONObject json = datas.getJSONObject(i);
							// An entry that fails to parse is skipped, and the rest are kept.
							try
							{
								FriendsSongGiftItem item = FriendsSongGiftItem
										.parseFriendsSongGiftItemFromJson(json);
								gifts.add(item);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if (listeners != null)
				{
					for (GiftListener listener : listeners)
					{
						// Success comes from the HTTP status alone, so a 200 reply with bad JSON
						// reports success with an empty list.
						listener.onRankLoaded(
								resultCode == HttpURLConnection.HTTP_OK, gifts);
					}
				}
				break;
			}
			case 3: // get gift rank of given person
			{
				ArrayList<FriendsSongMenuGiftItem> gifts = new ArrayList<FriendsSongMenuGiftItem>();
				int total = 0;
				if (resultCode == HttpURLConnection.HTTP_OK)
				{
					try
					{
						JSONObject responseObj = new JSONObject(response);
						boolean success = ResponseParser.isSuccess(responseObj);
						if (success)
						{
							JSONArray datas = ResponseParser
									.getResponseArray(responseObj);
							if (datas != null)
							{
								for (int i = 0; i < datas.length(); i++)
								{
									JSONObject json = datas.getJSONObject(i);
									FriendsSongMenuGiftItem currentItem = FriendsSongMenuGiftItem
											.parseFriendsSongMenuGiftItemFromJson(json);
									gifts.add(currentItem);
									// total sums mAmount over the entries, e.g. amounts 3, 10 and
									// 2 give 15; todayCount is always passed as 0.
									total += currentItem.mAmount;
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					if (listeners != null)
					{
						for (GiftListener listener : listeners)
						{
							// Inside the 200 branch this flag is always true, and a JSON error
							// leaves gifts holding only the entries before the failing one.
							listener.onUserRankLoaded(
									resultCode == HttpURLConnection.HTTP_OK,
									gifts, total, 0);
						}
					}
				}
				break;
			}
		}
	}

	public interface GiftListener
	{
		public void onGiftMenuLoaded(boolean success,
				ArrayList<FriendsSongMenuGiftItem> freeGiftItems,
				ArrayList<FriendsSongMenuGiftItem> payGiftItems);

		public void onGiftSent(int error, JSONObject data, int count,
				int coinCost, int balanceCost);

		public void onUserRankLoaded(boolean success,
				ArrayList<FriendsSongMenuGiftItem> gifts, int total, int todayCount);

		public void onRankLoaded(boolean success,
				ArrayList<FriendsSongGiftItem> gifts);
	}


	/**
	 * Returns true whenever ResponseParser reports success, even if both free and pay are absent.
	 * Bad entries are skipped one at a time, and both arrays are appended to the one list, told
	 * apart by mIsFree.
	 */
	private boolean parseGiftMenu (String response, ArrayList<FriendsSongMenuGiftItem> freeGiftItems) {
		try
		{
			JSONObject responseObj = new JSONObject(response);
			boolean success = ResponseParser.isSuccess(responseObj);
			if (success)
			{
				JSONObject data = ResponseParser
						.getResponseData(responseObj);
				if (data.has("free"))
				{
					JSONArray gifts = data.getJSONArray("free");
					int len = gifts.length();
					for (int i = 0; i < len; i++)
					{
						try
						{
							FriendsSongMenuGiftItem gift = FriendsSongMenuGiftItem
									.parseFriendsSongMenuGiftItemFromJson(gifts
											.getJSONObject(i));
							gift.mIsFree = true;
							freeGiftItems.add(gift);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (data.has("pay"))
				{
					JSONArray gifts = data.getJSONArray("pay");
					int len = gifts.length();
					for (int i = 0; i < len; i++)
					{
						try
						{
							FriendsSongMenuGiftItem gift = FriendsSongMenuGiftItem
									.parseFriendsSongMenuGiftItemFromJson(gifts
											.getJSONObject(i));
							gift.mIsFree = false;
							freeGiftItems.add(gift);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				return true;

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Compares price × count with coin for free gifts and with wallet balance for paid ones, e.g.
	 * price 30 and count 10 need 300. An amount equal to the cost counts as enough.
	 */
	public GiftPurchaseState checkAffordability(
			FriendsSongMenuGiftItem giftItem, int count)
	{
		UserInfo userInfo = UserInfoCache.getInstance().getMyUserInfo();
		int cost = giftItem.mPrice * count;
		if (giftItem.mIsFree)
		{
			if (userInfo.coin < cost)
			{
				return GiftPurchaseState.COIN_NOT_ENOUGH;
			}
		}
		else
		{
			if (userInfo.getWallet().getBalance() < cost)
			{
				return GiftPurchaseState.BALANCE_NOT_ENOUGH;
			}
		}
		return GiftPurchaseState.BOTH_ENOUGH;
	}
	/**
	 * Live-show gifts are always charged to the wallet balance, so COIN_NOT_ENOUGH never comes
	 * from this overload.
	 */
	public GiftPurchaseState checkAffordability(
			GiftDialogEveryBean everyBean, int count)
	{
		UserInfo userInfo = UserInfoCache.getInstance().getMyUserInfo();
		int cost = everyBean.getPrice() * count;
		if (userInfo.getWallet().getBalance() < cost)
		{
			return GiftPurchaseState.BALANCE_NOT_ENOUGH;
		}
		return GiftPurchaseState.BOTH_ENOUGH;
	}
}
