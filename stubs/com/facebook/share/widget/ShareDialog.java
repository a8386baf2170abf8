// Stand-in for the Facebook SDK's ShareDialog (not served by any registry): shows the link on the stand-in share screen; its result reaches the registered callback through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, resultHandler(callback));
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(FacebookActivity.intent(activity, FacebookActivity.MODE_SHARE,
                "Share on Facebook\n" + content), REQUEST_CODE);
    }

    /** OK with a post id is a success, anything else a cancel. */
    static CallbackManager resultHandler(final FacebookCallback<Sharer.Result> callback) {
        return (requestCode, resultCode, data) -> {
            String postId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
            if (resultCode == Activity.RESULT_OK && postId != null) {
                callback.onSuccess(new Sharer.Result(postId));
            } else {
                callback.onCancel();
            }
            return true;
        };
    }
}
