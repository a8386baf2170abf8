/*
 * Hosts a WebViewFragment on its own screen. onCreate reads the URL and title extras and sets up
 * the title bar, then fills the URL's placeholders through fillUrl. On a fresh start it adds the
 * fragment, with the same extras as its arguments and this activity as both its fragment listener
 * and its close listener. The fragment then reports back here: a page title may replace an empty
 * one, and onDone closes the screen.
 */
package com.quavovo.kushow.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.userspace.WebViewFragment;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.rtmplive.callback.OnDoneListener;

/**
 * A web page in its own screen (extras: base_webview_url, actionbar_title, isJump2FirstPage,
 * isNoShowBottomTool, extra_target_uid, extra_target_vid). #ID#, #TOKEN#, #TARGET_UID# and
 * #TARGET_VID# in the URL are filled in first; without a title the page's own title shows.
 */
public class BaseWebViewActivity extends BasicActivity implements WebViewFragment.WebViewFragmentListener, OnDoneListener {
    protected String url;
    private String title;
    protected WebViewFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        url = getIntent().getStringExtra("base_webview_url");
        title = getIntent().getStringExtra("actionbar_title");
        // A missing title becomes an empty string only for the title bar; the field keeps null,
        // which onTitleChanged still treats as empty.
        TitleBarHelper.setup(getToolbar(), this, title == null ? "" : title, backClickListener);
        // With no URL there is nothing to show, so the screen closes before any fragment is made.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Missing target extras default to 0, so #TARGET_UID# and #TARGET_VID# become "0".
        url = fillUrl(url, getIntent().getIntExtra("extra_target_uid", 0), getIntent().getIntExtra("extra_target_vid", 0));
        // On a restore the fragment manager brings back the earlier fragment, so no second one is
        // added and webFragment stays null.
        if (savedInstanceState == null) {
            webFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("base_webview_url", url);
            bundle.putString("actionbar_title", title);
            bundle.putBoolean("isJump2FirstPage", getIntent().getBooleanExtra("isJump2FirstPage", false));
            bundle.putBoolean("isNoShowBottomTool", getIntent().getBooleanExtra("isNoShowBottomTool", false));
            webFragment.setArguments(bundle);
            webFragment.setFragmentListener(this);
            webFragment.setCloseListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.main_frmContent, webFragment).commit();
        }
    }

    /** The URL with the user's id and token and the target user and work filled in. */
    public static String fillUrl(String url, int targetUid, int targetVid) {
        // String.replace swaps every occurrence of each placeholder, e.g. "page?u=#ID#" with uid
        // 42 gives "page?u=42"; a placeholder that is absent leaves the URL unchanged.
        return url.replace("#ID#", String.valueOf(HSingApplication.getInstance().getUid()))
                .replace("#TOKEN#", String.valueOf(HSingApplication.getInstance().getToken()))
                .replace("#TARGET_UID#", String.valueOf(targetUid))
                .replace("#TARGET_VID#", String.valueOf(targetVid));
    }

    @Override
    public boolean onTitleChanged(String pageTitle) {
        // A title from the intent wins. False means the page title was not used, which also
        // happens when there is no action bar.
        if (!TextUtils.isEmpty(title) || getSupportActionBar() == null) {
            return false;
        }
        getSupportActionBar().setTitle(pageTitle);
        return true;
    }

    @Override
    public boolean onUrlLoading(String url) {
        return false;
    }

    /** The page closed its window. */
    @Override
    public void onDone() {
        finish();
    }
}
