package com.quavovo.kushow.ui.userspace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.callback.OnDoneListener;

/**
 * A web page (argument base_webview_url) in a WebView. The page's title and the links it opens
 * go to the WebViewFragmentListener; a page that closes its window (window.close()) ends the
 * fragment through the close listener.
 */
public class WebViewFragment extends Fragment {

    public interface WebViewFragmentListener {
        /** The page's title changed; returns whether it was handled. */
        boolean onTitleChanged(String title);

        /** true keeps the WebView from loading the url itself. */
        boolean onUrlLoading(String url);
    }

    private WebView webView;
    private WebViewFragmentListener fragmentListener;
    private OnDoneListener closeListener;

    public void setFragmentListener(WebViewFragmentListener listener) {
        this.fragmentListener = listener;
    }

    public void setCloseListener(OnDoneListener listener) {
        this.closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView = (WebView) getView().findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return fragmentListener != null && fragmentListener.onUrlLoading(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (fragmentListener != null) {
                    fragmentListener.onTitleChanged(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (closeListener != null) {
                    closeListener.onDone();
                }
            }
        });
        webView.loadUrl(getArguments().getString("base_webview_url"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
