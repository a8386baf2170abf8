/*
 * For a shareable banner, onCreate builds the share sheet and starts loading the share picture.
 * ActivityShareReadyListener calls onShareReady only while the activity is not finishing, and
 * invalidateOptionsMenu then rebuilds the menu. The share action appears only once
 * shareInfo.mSharebmp is set. When onCreate returns early, sharePopup stays null, so the menu,
 * result and destroy methods all skip their share steps.
 */
package com.quavovo.kushow.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.ui.share.SharePopupWindow;

/**
 * An activity (banner) page (extra_banner). When the banner may be shared, a share action shows
 * once its share picture has loaded (ShareImageLoadingListener) and opens the share sheet.
 */
public class ActivityWebActivity extends BaseWebViewActivity {

    interface ShareListener {
        void onShareReady(Banner banner);
    }

    private static final int MENU_SHARE = 1;

    Banner shareInfo;
    Bitmap shareBitmap;
    ShareListener shareListener;
    private SharePopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareInfo = (Banner) getIntent().getSerializableExtra("extra_banner");
        // Returning here with a banner that is missing, not shareable, or has an empty share url
        // leaves the page without a share action.
        if (isFinishing() || shareInfo == null || !shareInfo.isShareEnable() || TextUtils.isEmpty(shareInfo.mShareUrl)) {
            return;
        }
        shareInfo.mShareUrl = fillUrl(shareInfo.mShareUrl, 0, 0);
        sharePopup = new SharePopupWindow(this);
        // An activity page's shares are recorded (activity.shareActivity).
        sharePopup.setRecordShare(true);
        shareListener = new ActivityShareReadyListener(this);
        ImageLoader.getInstance().loadImage(shareInfo.mShareImage, new ShareImageLoadingListener(this));
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which is how the share action
     * shows up after the banner is bound.
     */
    void onShareReady(Banner banner) {
        sharePopup.bindBanner(banner);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // shareInfo cannot be null here, because sharePopup is created only after onCreate's null
        // check has passed.
        if (sharePopup != null && shareInfo.mSharebmp != null) {
            menu.add(0, MENU_SHARE, 0, R.string.share_to_friends).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE && sharePopup != null) {
            sharePopup.showAtLocation(getToolbar(), 81, 0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the share sheet only when it was created.
        if (sharePopup != null) {
            sharePopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed and released before super.onDestroy.
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup.release();
        }
        super.onDestroy();
    }
}
