/*
 * Process-wide store of user profiles in three tiers: an in-memory LRU of up to 1024 profiles
 * keyed by uid, the UserInfoDao database, and the server. Lookups try memory, then the database,
 * moving database hits into memory, and start a server fetch when a record is missing or stale. A
 * per-uid map of last request times limits refreshes to one per two minutes, and fetches clear
 * that entry. notifyUserInfo moves callbacks onto the main thread. It also records the logged-in
 * user's session data at login.
 */
package com.quavovo.kushow.util;

import JNI.pack.LoginJNI;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.UserInfoDao;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoCache
{
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UserInfoCache instance;
    /**
     * Bound to the main looper, so notifyUserInfo can hand callbacks to the UI thread.
     */
    private Handler mainHandler;
    private LruCache<Integer, UserInfo> userInfoCache;
    /**
     * Time of the last server request per uid, read and set by needsRefresh and cleared when a
     * fetch is sent.
     */
    private SparseArray<Long> lastFetchTimes;

    private UserInfoCache()
    {
        mainHandler = new Handler(Looper.getMainLooper());
        // UserInfoLruCache measures each entry as 1, so 1024 is a count of profiles.
        userInfoCache = new UserInfoLruCache(this, 1024);
        lastFetchTimes = new SparseArray<Long>();
    }

    public static UserInfoCache getInstance()
    {
        if (instance == null)
        {
            synchronized (UserInfoCache.class)
            {
                if (instance == null)
                {
                    instance = new UserInfoCache();
                }
            }
        }
        return instance;
    }

    private void cacheUserInfo(UserInfo userInfo)
    {
        // Ignores null and non-positive uids, so uid 0 is never stored.
        if (null != userInfo && userInfo.uid > 0)
        {
            userInfoCache.put(userInfo.uid, userInfo);
        }
    }

    public UserInfo getCachedUserInfo(int uid)
    {
        if (uid > 0)
        {
            return userInfoCache.get(uid);
        }
        else
        {
            return null;
        }
    }

    /**
     * Called after login: reads the profile JSON from the native login module, saves it, and
     * copies uid and token into both the preferences and the application object before reloading
     * app prefs. It then saves an account record keyed by the login key. If the JSON is invalid,
     * only the login time is saved.
     */
    public void initMyUserInfo()
    {
        long now = System.currentTimeMillis();
        PreferenceStore.getInstance().setLoginTime(now);

        String personInfo = LoginJNI.getPersonInfo();
        Logger.info("TEST", "initMyUserInfo");
        try
        {
            JSONObject jsonObject = new JSONObject(personInfo);
            PreferenceStore.getInstance().setMyUserInfo(personInfo);

            int uid = 0;
            if (jsonObject.has("uid"))
            {
                uid = jsonObject.getInt("uid");
                PreferenceStore.getInstance().setUid(HSingApplication.getInstance().userKey, uid);
                HSingApplication.getInstance().setUid(uid);
            }
            if (jsonObject.has("token"))
            {
                String token = jsonObject.getString("token");
                PreferenceStore.getInstance().setToken(HSingApplication.getInstance().userKey, token);
                HSingApplication.getInstance().setToken(token);
            }
            AppPreferences.getInstance().reloadPrefs();

            if (jsonObject.has("bind_mobile") && jsonObject.getBoolean("bind_mobile"))
            {
                if (jsonObject.has("mobile"))
                {
                    String msisdn = jsonObject.getString("mobile");
                    PreferenceStore.getInstance().setMobile(msisdn);
                    AppPreferences.getInstance().setBindMobile(jsonObject.getString("mobile"));
                }
            }

            if (jsonObject.has("bind_fb") && jsonObject.getBoolean("bind_fb"))
            {
                if (jsonObject.has("fb_name"))
                {
                    AppPreferences.getInstance().setFacebookName(jsonObject.getString("fb_name"));
                }
            }

            GTAccount account = new GTAccount();
            // uid stays 0 when the JSON lacks it.
            account.id = uid;
            account.number = HSingApplication.getInstance().userKey;
            try
            {
                // Takes the text before the first '-' and after the '+', e.g. +62-12345 gives
                // country code 62; any other shape leaves countryCode unset and is only logged.
                account.countryCode = Integer.valueOf(account.number.split("-")[0].split("\\+")[1]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            account.loginTimestamp = now;
            account.loginType = HSingApplication.getInstance().loginType;
            account.password = HSingApplication.getInstance().password;
            new AccountManager(HSingApplication.getInstance()).saveAccount(account);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Falls back from memory to the database to the profile saved at login; only a database hit is
     * moved into memory.
     */
    public UserInfo getMyUserInfo()
    {
        UserInfo myInfo = getCachedUserInfo(HSingApplication.getInstance().getUid());
        if (myInfo == null)
        {
            myInfo = UserInfoDao.getInstance(HSingApplication.getInstance()).getUserInfo(HSingApplication.getInstance().getUid());
            if (myInfo != null)
            {
                cacheUserInfo(myInfo);
            }
            else
            {
                myInfo = loadSavedUserInfo();
            }
        }
        return myInfo;
    }

    /**
     * True only when the record is older than 10 minutes (or stamped in the future) and no request
     * for this uid went out in the last 2 minutes. A true result also records now as the request
     * time, so calling it has a side effect; e.g. modified 15 minutes ago with the last request 1
     * minute ago gives false.
     */
    private boolean needsRefresh(UserInfo info)
    {
        long now = System.currentTimeMillis();

        if (info.modify > now || now - info.modify > 10 * 60000)
        {
            Long lastRequest = lastFetchTimes.get(info.uid);
            long lastRequestTime = 0;
            if (lastRequest != null)
            {
                lastRequestTime = lastRequest;
            }
            if (lastRequestTime > now || now - lastRequestTime > 2 * 60000)
            {//每两分钟最多请求一次
                lastFetchTimes.put(info.uid, now);
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the logged-in user's profile with the stored uid and token; UserInfoResponseHandler
     * parses the reply and updates the cache.
     */
    public void fetchMyselfInfo(final UserInfoCallback callback, final Object arg)
    {
        RequestParams params = new RequestParams();
        params.put("action", "GetMyselfInfo");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.GET, params, new UserInfoResponseHandler(this, callback, arg), 0, null);
    }

    public interface UserInfoCallback
    {
        void onResult(boolean success, UserInfo userInfo, Object arg);
    }

    /**
     * Returns a local copy at once when there is one, possibly starting a background refresh. When
     * nothing local is found it returns null and, if needFetchFromServer allows, fetches in the
     * background and reports through the callback. With onlyLocalData true, both local tiers are
     * skipped and a fetch always starts; uid 0 does nothing.
     */
    public UserInfo getUserInfo(int uid, UserInfoCallback callback, Object arg, boolean onlyLocalData, boolean needFetchFromServer)
    {
        if (uid != 0)
        {
            UserInfo userInfo;
            if (!onlyLocalData)
            {
                userInfo = getCachedUserInfo(uid);
                if (userInfo != null)
                {//缓存中存在数据
                    if (needFetchFromServer && needsRefresh(userInfo))
                    {//数据获取时间太久，或者修改时间大于当前时间，重新从服务器获取
                        // The refresh passes no callback, so the caller only gets the copy
                        // returned now.
                        fetchUserInfoAsync(uid, null, null);
                    }
                    return userInfo;
                }
                else
                {//缓存中不存在数据
                    userInfo = UserInfoDao.getInstance(HSingApplication.getInstance()).getUserInfo(uid);
                    if (userInfo != null)
                    {//数据库中存在数据
                        cacheUserInfo(userInfo);
                        if (needFetchFromServer && needsRefresh(userInfo))
                        {//数据获取时间太久，或者修改时间大于当前时间，重新从服务器获取
                            fetchUserInfoAsync(uid, null, null);
                        }
                        return userInfo;
                    }
                    else if (!needFetchFromServer)
                    {
                        return null;
                    }
                }
            }
            fetchUserInfoAsync(uid, callback, arg);
        }
        return null;
    }

    public UserInfo getUserInfo(int uid, UserInfoCallback callback, Object arg)
    {
        return getUserInfo(uid, callback, arg, false, true);
    }

    /**
     * Batch lookup that posts event 3901 twice, carrying the same growing result array: after the
     * memory pass and again after the database pass, so listeners can show partial results early.
     * Missing and stale uids are then sent to the server in batches, and the fetched profiles are
     * added to the returned array.
     */
    public SparseArray<UserInfo> getUserInfos(List<Integer> uids)
    {
        SparseArray<UserInfo> userInfoList = new SparseArray<UserInfo>();
        ResponseEvent event = new ResponseEvent(3901);
        event.extraInfo = userInfoList;

        ArrayList<Integer> needFetchList = new ArrayList<Integer>();
        ArrayList<Integer> uncachedUids = new ArrayList<Integer>();
        ArrayList<Integer> staleUids = new ArrayList<Integer>();
        for (int uid : uids)
        {
            UserInfo userInfo = getCachedUserInfo(uid);
            if (userInfo != null)
            {
                userInfoList.put(userInfo.uid, userInfo);
                if (needsRefresh(userInfo))
                {
                    staleUids.add(uid);
                }
            }
            else
            {
                uncachedUids.add(uid);
            }
        }

        // First post: only memory hits are in the array.
        EventDispatcher.getInstance().post(event);

        if (uncachedUids.size() > 0)
        {
            UserInfoDao userInfoDao = UserInfoDao.getInstance(HSingApplication.getInstance());
            for (int uid : uncachedUids)
            {
                UserInfo userInfo = userInfoDao.getUserInfo(uid);
                if (userInfo != null)
                {
                    cacheUserInfo(userInfo);
                    userInfoList.put(userInfo.uid, userInfo);
                    if (needsRefresh(userInfo))
                    {
                        staleUids.add(uid);
                    }
                }
                else
                {
                    needFetchList.add(uid);
                }
            }
        }

        // Second post: database hits have been added. Server results are not posted, only
        // returned.
        EventDispatcher.getInstance().post(event);

        // Uids found nowhere locally come first, stale ones after.
        needFetchList.addAll(staleUids);
        if (needFetchList.size() > 0)
        {
            List<UserInfo> fetchedUsers = fetchUserInfoBatch(needFetchList);
            for (UserInfo userInfo : fetchedUsers)
            {
                userInfoList.put(userInfo.uid, userInfo);
            }
        }

        return userInfoList;
    }

    private void fetchUserInfoAsync(int uid, UserInfoCallback callback, Object arg)
    {
        ExecutorManager.getInstance().executeLong(new UserInfoLoadRunnable(this, uid, callback, arg));
    }

    /**
     * Splits the uids into chunks of 100, e.g. 250 uids make requests of 100, 100 and 50, each
     * sent as a comma-joined list with multi=1. UserListHandler gathers the results into the
     * returned list.
     */
    private ArrayList<UserInfo> fetchUserInfoBatch(List<Integer> uids)
    {
        ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
        for (int i = 0; i < uids.size(); i += 100)
        {
            int end = i + 100;
            if (end > uids.size())
            {
                end = uids.size();
            }

            List<Integer> sub = uids.subList(i, end);
            //多UID请求数据格式化
            StringBuffer strUid = new StringBuffer();
            for (int j = 0; j < sub.size(); j++)
            {
                int uid = sub.get(j);
                // Zero uids are left out of the list.
                if (uid != 0)
                {
                    strUid.append(uid);
                    if (j < sub.size() - 1)
                    {
                        strUid.append(",");
                    }
                }
            }
            // A chunk of only zeros ends the whole loop, so later chunks are not sent.
            if (TextUtils.isEmpty(strUid.toString()))
                break;

            RequestParams params = new RequestParams();
            params.put("action", "GetUserInfo");
            params.put("multi", "1");
            params.put("uid", strUid.toString());
            params.put("selfUid", "" + HSingApplication.getInstance().getUid());
            params.put("token", HSingApplication.getInstance().getToken());

            RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new UserListHandler(this, true, userInfos), 0, null);

            //重置这批用户的最后一次请求时间
            for (int j = 0; j < sub.size(); j++)
            {
                // With the request time cleared, needsRefresh treats the last request as long
                // past, so it allows the next refresh of these uids without the two-minute wait.
                lastFetchTimes.remove(sub.get(j));
            }

        }
        return userInfos;
    }

    /**
     * Runs on a worker through UserInfoLoadRunnable: the user's own uid goes to the GetMyselfInfo
     * action, and any other uid to a queued GetUserInfo request.
     */
    final void fetchUserInfo(final int uid, final UserInfoCallback callback, final Object arg)
    {
        if (uid == HSingApplication.getInstance().getUid())
        {//获取自己的信息
            fetchMyselfInfo(callback, arg);
        }
        else
        {//获取他人信息
            RequestParams params = new RequestParams();
            params.put("action", "GetUserInfo");
            params.put("uid", uid);
            params.put("selfUid", "" + HSingApplication.getInstance().getUid());
            params.put("token", HSingApplication.getInstance().getToken());

            RequestSender.queueRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new UserInfoHandler(this, callback, arg), 0, null);
            this.lastFetchTimes.remove(uid);
        }
    }

    /**
     * Calls the callback directly when already on the main thread and otherwise posts it to the
     * main looper; a null callback is dropped.
     */
    final void notifyUserInfo(final boolean success, final UserInfo userInfo, final UserInfoCallback callback, final Object arg)
    {
        if (callback != null)
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                callback.onResult(success, userInfo, arg);
            }
            else
            {
                mainHandler.post(new UserCallbackRunnable(this, callback, success, userInfo, arg));
            }
        }
    }

    /**
     * Stamps modify with now, so needsRefresh treats the record as fresh for 10 minutes, then
     * caches it and hands it to SaveUserRunnable on a short-task worker.
     */
    public void updateUserInfo(UserInfo userInfo)
    {
        userInfo.modify = System.currentTimeMillis();
        cacheUserInfo(userInfo);
        ExecutorManager.getInstance().executeShort(new SaveUserRunnable(this, userInfo));
    }

    /**
     * Changes a follower count by one in both memory and the database and returns the new value,
     * or 0 when the uid is in neither. A memory hit is inserted into the database if absent there;
     * a database hit is moved into memory.
     */
    public int updateFansNum(int uid, boolean add)
    {
        UserInfoDao userInfoDao = UserInfoDao.getInstance(HSingApplication.getInstance());

        UserInfo userInfo = getCachedUserInfo(uid);
        if (userInfo != null)
        {
            if (add)
            {
                userInfo.fansNum += 1;
            }
            else
            {
                userInfo.fansNum -= 1;
            }

            cacheUserInfo(userInfo);

            if (userInfoDao.hasUser(uid))
            {
                userInfoDao.updateFansNum(uid, userInfo.fansNum);
            }
            else
            {
                userInfoDao.insertUserInfo(userInfo);
            }
            return userInfo.fansNum;
        }
        else
        {
            userInfo = userInfoDao.getUserInfo(uid);
            if (userInfo != null)
            {
                if (add)
                {
                    userInfo.fansNum += 1;
                }
                else
                {
                    userInfo.fansNum -= 1;
                }
                userInfoDao.updateFansNum(uid, userInfo.fansNum);
                cacheUserInfo(userInfo);
                return userInfo.fansNum;
            }
        }
        return 0;
    }

    /**
     * Parses the profile JSON saved by initMyUserInfo; any failure returns null.
     */
    public UserInfo loadSavedUserInfo()
    {
        String myInfo = PreferenceStore.getInstance().getMyUserInfo();
        try
        {
            return UserInfo.parseFromJson(new JSONObject(myInfo));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
