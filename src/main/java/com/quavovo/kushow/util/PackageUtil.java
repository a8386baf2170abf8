/*
 * Wraps PackageManager lookups and launches an APK install. Lookups for the app itself use the
 * application instance's package name, and each one catches NameNotFoundException and returns
 * null, 0 or the initial empty value instead of throwing. getAppPackageManager and getAppInfo are
 * combined by isInstalledOnExternal.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;

import java.io.File;
import java.io.IOException;

public class PackageUtil {
	
    /**
     * A null or empty path does nothing. A file under the app's private files directory first gets
     * mode 777 so another process opening the path can read it. Then an ACTION_VIEW intent with
     * the APK MIME type is started.
     */
    public static void installApk(Context context, String path) {
        if(!TextUtils.isEmpty(path)) {
            if(path.startsWith(HSingApplication.getInstance().getFilesDir().getAbsolutePath())) {
                String cmd = "chmod 777 " + path;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the installer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    public static boolean isInstalledOnExternal() {
        PackageManager packageManager = getAppPackageManager();
        ApplicationInfo applicationInfo = getAppInfo(packageManager);
        // Tests the FLAG_EXTERNAL_STORAGE bit in the app's ApplicationInfo flags.
        return (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
    
    /**
     * getPackageInfo returns null when the package is not found, so this returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * ctx supplies the PackageManager, but the package looked up is always the application's own.
     * The result is 0 when it is not found.
     */
    static public int getVersionCode(Context ctx) {
        int version = 0;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(HSingApplication.getInstance().getPackageName(), 0);
            version = pi.versionCode;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Same lookup as getVersionCode, but returns versionName, or the initial empty string when the
     * package is not found.
     */
    static public String getVersionName(Context ctx) {
        String version = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(HSingApplication.getInstance().getPackageName(), 0);
            version = pi.versionName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    
    public static PackageManager getAppPackageManager() {
        return HSingApplication.getInstance().getPackageManager();
    }

    public static ApplicationInfo getAppInfo(PackageManager packageManager) {
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(HSingApplication.getInstance().getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Unlike the app-specific lookups, this one accepts any package name. A missing package prints
     * the stack trace and returns null.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
