/*
 * Hosts a SharePopupWindow over an empty FrameLayout and forwards results to it. childStarted
 * decides how the screen closes: with no child started, dismissing the popup finishes it; once a
 * child was started for a result, the next onResume posts finish, after onActivityResult has
 * passed the result to the popup. The popup is released in onDestroy.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.share.SharePopupWindow;
import com.quavovo.kushow.util.UserInfoCache;

/**
 * Shows the share sheet for a work (extras extra_video, and is_show_titile for the "shared
 * successfully" line after publishing) and closes with it. When a target opened another screen
 * (the Facebook dialog, the friend picker), it closes on coming back, after handing on the result.
 */
public class ShareActivity extends BasicActivity {
    SharePopupWindow popupWindow;
    View anchorView;
    private boolean childStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anchorView = new FrameLayout(this);
        setContentView(anchorView);
        VideoItem video = (VideoItem) getIntent().getSerializableExtra("extra_video");
        if (video != null && video.mUserInfo == null) {
            // Only cached info is used here (no callback), so a user not in the cache closes the
            // screen below.
            video.mUserInfo = UserInfoCache.getInstance().getUserInfo(video.getUid(), null, null);
        }
        if (video == null || video.mUserInfo == null) {
            finish();
            return;
        }
        popupWindow = new SharePopupWindow(this) {
            @Override
            public void onDismiss() {
                super.onDismiss();
                if (!childStarted) {
                    finish();
                }
            }
        };
        popupWindow.bindVideo(video);
        if (getIntent().getBooleanExtra("is_show_titile", false)) {
            popupWindow.showSuccessTip();
        }
        // Posted so the popup is shown once the anchor view is attached to the window.
        anchorView.post(new ShowSharePopupRunnable(this));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Set before starting, so the popup's dismiss no longer finishes the screen while the
        // child is open.
        childStarted = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (childStarted) {
            // finish is posted rather than called, so it runs after onResume returns.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (popupWindow != null) {
            popupWindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is null when onCreate finished early for a missing video or user.
        if (popupWindow != null) {
            popupWindow.release();
        }
        super.onDestroy();
    }
}
