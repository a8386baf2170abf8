/*
 * Full-screen dialog fragment that hosts a WebViewFragment under its own toolbar.
 * onActivityCreated reads the URL, title and target uid from the arguments. It fills the #ID#,
 * #TOKEN# and #TARGET_UID# placeholders, and for a non-empty URL sets up the toolbar and adds the
 * child fragment. The first toolbar, the child's close callback and the toolbar rebuilt on each
 * title change all end by calling dismiss.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.ui.userspace.WebViewFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class WebViewDialogFragment extends DialogFragment implements WebViewFragment.WebViewFragmentListener {
    private View rootView;
    private Context context;
    private String title;
    private String url;
    private Boolean jumpToFirstPage;
    private Boolean noBottomTool;
    private WebViewFragment webFragment;
    private int targetUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // The fragment is retained across configuration changes, so fields such as url and
        // webFragment survive when the activity is recreated.
        setRetainInstance(true);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated against container but not attached; the DialogFragment adds the
        // returned view itself.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_base_webview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        url = getArguments().getString("base_webview_url");
        // A missing extra_target_uid becomes 0, which is then substituted for #TARGET_UID#.
        targetUid = getArguments().getInt("extra_target_uid", 0);
        if (url.contains("#ID#"))
        {
            // Placeholders are replaced in order: the application's uid, its token, then the
            // target uid. replaceAll treats each placeholder as a regex, which these plain strings
            // match literally.
            url = url.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUid()));
        }
        if (url.contains("#TOKEN#"))
        {
            url = url.replaceAll("#TOKEN#", HSingApplication.getInstance().getToken());
        }
        if (url.contains("#TARGET_UID#"))
        {
            url = url.replaceAll("#TARGET_UID#", String.valueOf(targetUid));
        }
        title = getArguments().getString("actionbar_title");
        // Both flags are fixed here and are only passed on in the child fragment's arguments.
        jumpToFirstPage = false;
        noBottomTool = true;
        if (!TextUtils.isEmpty(url)) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
            // context is cast to BasicActivity, so the hosting activity must be one.
            TitleBarHelper.setup(toolbar, (BasicActivity)context, title, new WebViewCloseListener(this));
            loadWebFragment();
        }
    }

    private void loadWebFragment()
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        webFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("base_webview_url", url);
        bundle.putString("actionbar_title", title);
        bundle.putBoolean("isJump2FirstPage", jumpToFirstPage);
        bundle.putBoolean("isNoShowBottomTool", noBottomTool);
        bundle.putBoolean("isFromReportDialog", true);
        webFragment.setArguments(bundle);
        webFragment.setFragmentListener(this);
        webFragment.setCloseListener(new WebViewDismissListener(this));
        transaction.add(R.id.main_frmContent, webFragment);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // at the cost that the add may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onTitleChanged(String title) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        // Rebuilds the toolbar with the page's new title. The new listener also only dismisses.
        TitleBarHelper.setup(toolbar, (BasicActivity) context, title, new WebViewToolbarCloseListener(this));
        // Returns false here and in onUrlLoading; WebViewFragment decides how that result is used.
        return false;
    }

    @Override
    public boolean onUrlLoading(String url) {
        return false;
    }
}
