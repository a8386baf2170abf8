/*
 * Stores per-user settings in Android SharedPreferences through one eagerly created instance bound
 * to the application context. Every read and write goes through getPrefs, which reopens the
 * preferences file named after the current uid, so values follow whichever user is signed in at
 * the moment of the call. The typed accessors for contacts, reminders, report and task date pass
 * fixed keys and defaults to the generic put and get methods, and each write is committed
 * synchronously.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavovo.kushow.HSingApplication;

public class AppPreferences {

    /**
     * Built during class initialization, so HSingApplication.getInstance() must already return the
     * application when this class is first used.
     */
    private static AppPreferences instance = new AppPreferences(HSingApplication.getInstance());

    private Context context = null;

    private SharedPreferences prefs = null;

    private final String imageMd5Key = "image_md5";

    private final String versionCodeKey = "versioncode";

    private AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Reopens the file on every call instead of caching it, so a uid change between two calls
     * switches files without any explicit reset.
     */
    private SharedPreferences getPrefs() {
        reloadPrefs();
        return this.prefs;
    }

    public void reloadPrefs() {
        String prefsName = getPrefsName();
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The file name embeds the current uid, e.g. uid 42 gives "gametalk_42", so each user has
     * separate values.
     */
    private String getPrefsName() {
        return "gametalk_" + HSingApplication.getInstance().getUid();
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public String getFacebookName() {
        return getString("bind_facebook_name", null);
    }

    public void setFacebookName(String nickName) {
        putString("bind_facebook_name", nickName);
    }

    public String getBindMobile() {
        return getString("bind_mobile", null);
    }

    public void setBindMobile(String mobile) {
        putString("bind_mobile", mobile);
    }

    public boolean isContactsAllowed() {
        return getBoolean("allow_use_contacts", false);
    }

    public void setContactsAllowed(boolean allowed) {
        putBoolean("allow_use_contacts", allowed);
    }

    public void setDailyReportResult(boolean result) {
        putBoolean("daily_report_result", result);
    }

    public void setDailyReportTime(long timestamp) {
        putLong("daily_report_time", timestamp);
    }

    /**
     * commit() writes synchronously and returns only after the write finishes, so a following read
     * sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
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
     * Reminder flags default to true, so a user who never changed them is reminded with sound and
     * vibration.
     */
    public boolean isRemindOnBackground() {
        return getBoolean("remind_ifmessage_background", true);
    }

    public void setRemindOnBackground(boolean remind) {
        putBoolean("remind_ifmessage_background", remind);
    }

    public boolean isRemindSound() {
        return getBoolean("remind_sound", true);
    }

    public boolean isRemindVibrate() {
        return getBoolean("remind_vibrate", true);
    }

    public void setMyTaskDate(String date) {
        putString("my_task_date", date);
    }

    /**
     * Returns an empty string rather than null when no date has been stored.
     */
    public String getMyTaskDate() {
        return getString("my_task_date", "");
    }

}
