/*
 * Shows the installed version name after a label and opens one of two web pages in
 * BaseWebViewActivity. onCreate makes this activity the click listener of both rows, and onClick
 * picks the page's title and url from the tapped view's id.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PackageUtil;
import com.quavovo.kushow.util.TitleBarHelper;

/**
 * About us: the app's name and installed version, and the service terms and privacy pages.
 */
public class AboutActivity extends BasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBarHelper.setup(getToolbar(), this, R.string.setting_about_us, backClickListener);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_label)
                + PackageUtil.getVersionName(getApplicationContext()));
        findViewById(R.id.about_service).setOnClickListener(this);
        findViewById(R.id.about_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than about_service gets the privacy title and url, so a new
        // clickable row needs its own case.
        boolean service = v.getId() == R.id.about_service;
        Intent intent = new Intent(this, BaseWebViewActivity.class);
        intent.putExtra("actionbar_title", getString(service ? R.string.privacy_user_service : R.string.privacy_statement));
        // Both extras are keyed by plain strings, so a misspelled key only shows up at runtime.
        intent.putExtra("base_webview_url", service ? ApiUrls.serviceUrl : ApiUrls.privacyUrl);
        ActivityUtil.startActivityWithFlags(this, intent);
    }
}
