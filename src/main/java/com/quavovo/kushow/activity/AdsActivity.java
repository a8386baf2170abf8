package com.quavovo.kushow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.R;
import com.quavovo.kushow.model.AdsPage;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.rtmplive.customview.SkipButton;

import java.util.ArrayList;

/**
 * The app's own splash ad: the saved ad page marked for display (AdListCallback) whose time window
 * holds now, shown until its skip countdown ends or it is skipped. A shown ad is reported with
 * type 1, a tapped one with type 2 (its link then opens). Closes at once when no ad is due.
 */
public class AdsActivity extends Activity implements View.OnClickListener {
    AdsPage ad;
    SkipButton skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = dueAd();
        if (ad == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_ads);
        ImageView image = (ImageView) findViewById(R.id.ads_image);
        skipButton = (SkipButton) findViewById(R.id.ads_skip);
        skipButton.setOnCancleListener(new AdsCloseListener(this));
        skipButton.setOnClickListener(this);
        image.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(ad.getImage(), image, new AdImageLoadingListener(this));
    }

    /** The saved page marked for display, if its window (ms; end 0 for open) holds now. */
    private static AdsPage dueAd() {
        ArrayList<AdsPage> pages = AdsPage.parseAdPagesFromJson(PreferenceStore.getInstance().getSaveAdsInfo());
        long now = System.currentTimeMillis();
        for (AdsPage page : pages) {
            if (page.show && !TextUtils.isEmpty(page.getImage()) && page.starttime <= now && (page.endtime == 0 || now <= page.endtime)) {
                return page;
            }
        }
        return null;
    }

    void reportCount(int type) {
        ExecutorManager.getInstance().executeShort(new ReportAdCountRunnable(this, type));
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            skipButton.cancel();
            return;
        }
        if (!TextUtils.isEmpty(ad.getLink())) {
            reportCount(2);
            Intent intent = new Intent(this, ActivityWebActivity.class);
            intent.putExtra("actionbar_title", ad.getName());
            intent.putExtra("base_webview_url", ad.getLink());
            ActivityUtil.startActivityWithFlags(this, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad closes through its countdown or the skip button.
    }
}
