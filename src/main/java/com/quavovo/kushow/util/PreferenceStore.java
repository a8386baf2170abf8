/*
 * Keeps app settings in one SharedPreferences file through a single instance built when the class
 * loads. The file is opened on first access and cached. The typed put methods write each value
 * with commit(), which blocks until the value is stored. The named getters and setters map fixed
 * keys onto these methods, and the uid and token keys carry a mobile-number suffix so each account
 * keeps its own values; getters return the given default when a key is absent.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavovo.kushow.HSingApplication;

public class PreferenceStore {

    /**
     * Built during class initialisation, so HSingApplication.getInstance() must already return the
     * application context when this class is first used.
     */
    private static PreferenceStore instance = new PreferenceStore(HSingApplication.getInstance());

    private SharedPreferences prefs = null;

    private Context context = null;

    private PreferenceStore(Context ctx) {
        context = ctx;
    }

    /**
     * Opens the file on first call with mode 0 (Context.MODE_PRIVATE) and reuses it afterwards.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(getPrefsName(), 0);
        }

        return prefs;
    }

    private String getPrefsName() {
        return "gametalk";
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Key is "uid_" plus the mobile, so mobile "123" uses "uid_123". A missing entry reads back as
     * 0.
     */
    public void setUid(String mobile, int uid) {
        putInt("uid_" + mobile, uid);
    }
    
    public int getUid(String mobile) {
        return getInt("uid_" + mobile, 0);
    }
    
    /**
     * Uses the same per-mobile scheme with a "token_" prefix; getToken's default is an empty
     * string.
     */
    public void setToken(String mobile, String token) {
        putString("token_" + mobile, token);
    }
    
    public String getToken(String mobile) {
        return getString("token_" + mobile, "");
    }

    public void setMyUserInfo(String userInfo) {
        putString("my_user_info", userInfo);
    }

    public String getMyUserInfo() {
        return getString("my_user_info", "");
    }

    public void setVersion(int version) {
        putInt("version", version);
    }

    public int getVersion() {
        return getInt("version", 0);
    }

    public void setFirstUseReported(boolean b) {
        putBoolean("is_report_first_use_success", b);
    }

    public boolean isFirstUseReported() {
        return getBoolean("is_report_first_use_success", false);
    }

    public void setLoginIp(String value) {
        putString("login_ip", value);
    }

    public void setLoginTime(long value) {
        putLong("login_time", value);
    }

    /**
     * Version number stored under "ignore_update_version"; 0 when none has been saved.
     */
    public int getIgnoreUpdateVersion() {
        return getInt("ignore_update_version", 0);
    }

    public void setIgnoreUpdateVersion(int version) {
        putInt("ignore_update_version", version);
    }

    public String getSavedUpdateInfo() {
        return getString("saved_update_info", "");
    }

    public void setSavedUpdateInfo(String updateInfo) {
        putString("saved_update_info", updateInfo);
    }

    public void setMobile(String mobile) {
        putString("mobile", mobile);
    }

    public void setSaveAdsInfo(String adsInfo) {
        putString("save_ads_info", adsInfo);
    }

    public String getSaveAdsInfo() {
        return getString("save_ads_info", "");
    }

    /**
     * Returns the fixed value 886, not a stored one.
     */
    public int getBuildCode() {
        return 886;
    }

    /**
     * Each put opens its own editor and commits, so writing several keys costs one synchronous
     * write per key.
     */
    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * Removes one key with the same synchronous commit.
     */
    public void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }

    /**
     * Stores an empty mobile instead of removing the key. The uid_ and token_ entries for that
     * mobile are left untouched.
     */
    public void clearSavedAccount() {
        Logger.debug("PublicSPUtil", "clear saved account in sp.");
        setMobile("");
    }
}
