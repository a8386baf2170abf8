/*
 * Builds short diagnostic text. One method joins the app's version code, whether the package is
 * installed on external storage, and whether external storage is mounted, each on its own line;
 * the other reports the platform SDK level and release.
 */
package com.quavovo.kushow.util;

import android.os.Build;

import com.quavovo.kushow.HSingApplication;

public class AppInstallInfo {
	
    public static String getDeviceSummary() {
        StringBuilder builder = new StringBuilder();

        builder.append("encore版本号=").append(PackageUtil.getVersionCode(HSingApplication.getInstance())).append("\n");
        builder.append("是否安装在SD卡=").append(PackageUtil.isInstalledOnExternal()).append("\n");
        builder.append("記憶卡MOUNTED=").append(PathUtils.isExternalStorageMounted());

        return builder.toString();
    }
    
    public static String getSdkSummary() {
        StringBuilder builder = new StringBuilder();
        builder.append("SDK Version:\t").append(Build.VERSION.SDK_INT).append("\t").append(Build.VERSION.RELEASE);
        return builder.toString();
    }

}
