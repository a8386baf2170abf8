// Stand-in for the Facebook SDK's MessageDialog (not served by any registry): can show only when the Messenger app is installed, which it is not on this machine.
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    static final int REQUEST_CODE = 0xFB03;
    private static final String MESSENGER = "com.facebook.orca";

    public MessageDialog(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, ShareDialog.resultHandler(callback));
    }

    public static boolean canShow(Class<?> contentType) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null || contentType != ShareLinkContent.class) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(MESSENGER, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the link to Messenger; its answer comes back as the activity result. */
    public static void show(Fragment fragment, ShareLinkContent content) {
        if (!canShow(ShareLinkContent.class)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(MESSENGER).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.toString());
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
