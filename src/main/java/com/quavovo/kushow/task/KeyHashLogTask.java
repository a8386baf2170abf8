/*
 * Startup task that stores the installed version code in preferences. It reports first activity
 * through StatsReporter when no version was stored before or the first-use flag is unset. It then
 * logs a SHA digest of each signing signature, Base64-encoded, under the tag KeyHash:.
 */
package com.quavovo.kushow.task;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.StatsReporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyHashLogTask implements Runnable {

    @Override
    public void run() {
        int localVersion = PreferenceStore.getInstance().getVersion();
        int currentVersion = PackageUtil.getVersionCode(HSingApplication.getInstance());
        // localVersion keeps the old value, so the check below still sees 0 on a first run after
        // the store is updated.
        if (localVersion != currentVersion) {
            PreferenceStore.getInstance().setVersion(currentVersion);
        }

        if (localVersion == 0 || !PreferenceStore.getInstance().isFirstUseReported()) {
            StatsReporter.sendFirstActive();
        }

        try {
            // Lookup and digest errors are swallowed; the version and first-use steps have already
            // run by then.
            PackageInfo info = HSingApplication.getInstance().getPackageManager().getPackageInfo("com.quavovo.kushow", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
