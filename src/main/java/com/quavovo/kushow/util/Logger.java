/*
 * Static logging helpers that send each message at debug, info, warn or error level both to
 * BuglyLog and to Android's Log, so the text reaches the crash-report log as well as logcat. The
 * IfNotNull variants write only to Log and skip null messages.
 */
package com.quavovo.kushow.util;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class Logger {

    public static boolean enabled = true;

    public static int level = 0;

    public static int maxSize = 100;

    public static ArrayList<String> logs = new ArrayList<>();

    static FileOutputStream logStream = null;

    public static void debug(String tag, String msg) {
        BuglyLog.d(tag, msg);
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        BuglyLog.i(tag, msg);
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        BuglyLog.w(tag, msg);
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        BuglyLog.e(tag, msg);
        Log.e(tag, msg);
    }


    public static void infoIfNotNull(String tag, String msg) {
        if (msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void warnIfNotNull(String tag, String msg) {
        if (msg != null) {
            Log.w(tag, msg);
        }
    }

}
