/*
 * Receives Facebook share dialog outcomes for the ShareManager that registered it. A success
 * tracks the share task, toasts on the manager's activity, reports a stats event and records the
 * shared URL as type 1 when recording is on. It then posts a response event with id -16. An error
 * toasts failure and reports share_fail with the exception text; a cancel does nothing.
 */
package com.quavovo.kushow.util;

import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.views.MessageToast;

class ShareCallback implements FacebookCallback {
    final ShareManager shareManager;

    ShareCallback(ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    public void onSuccess(Object result) {
        // The raw FacebookCallback passes an Object, cast here to Sharer.Result.
        onShareSuccess((Sharer.Result) result);
    }

    /**
     * 分享成功
     */
    public void onShareSuccess(Sharer.Result result) {
        ShareManager.trackShareVideo();
        MessageToast.showResource(shareManager.activity, R.string.share_success);
        StatsReporter.reportShare(R.string.FB_friend);

        // shareUrl comes from the manager's latest shareLink call.
        if (!TextUtils.isEmpty(shareManager.shareUrl) && shareManager.recordShare) {
            ShareRecorder.getInstance().reportShare(
                    shareManager.shareUrl, 1);
        }
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-16));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
        MessageToast.showResource(shareManager.activity, R.string.share_fail);
        // A null exception leaves an empty detail after the colon.
        String message = "";
        if (e != null) {
            message = e.toString();
        }
        StatsReporter.reportEvent("share_fail", HSingApplication.getInstance()
                .getString(R.string.fb_share_fail) + ":" + message);
    }
}
