/*
 * Empty-state panel that switches between three looks: a loading indicator, a no-data image and
 * text, and a load-failed image and text. The image, text and button come from an inflated layout,
 * and a 300dp LoadingTextView is added on top in code. showLoading hides the image and text while
 * the indicator spins; showNoData and showLoadFailed set the image and text and then go through
 * showContent, which shows them and hides the indicator. Click listeners set on this panel go to
 * the image, which is clickable only in the load-failed state.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

public class NoDataView2 extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;
    private Button button;
    private LoadingTextView loadingView;
    private String noDataText;

    public NoDataView2(Context context) {
        super(context);
        initViews(context);
    }

    public NoDataView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this panel as root attaches the layout's views directly to it, so
        // findViewById finds them here.
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_view, this);
        imageView = (ImageView) findViewById(R.id.layout_no_data_img);
        textView = (TextView) findViewById(R.id.layout_no_data_text);
        button = (Button) findViewById(R.id.layout_no_data_btn);

        //初始化加载提示view
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 300));
        loadingView = new LoadingTextView(context);
        loadingView.setMinimumHeight(DisplayUtil.dpToPx(context, 300));
        loadingView.setGravity(Gravity.CENTER_VERTICAL);
        loadingView.setLayoutParams(llp);
        // The rule is added after setLayoutParams but on the same params object, so it still
        // applies when the panel is laid out.
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added last, so it draws above the inflated views; a LoadingTextView built from a Context
        // starts out GONE.
        addView(loadingView);
    }

    public void hideImage(){
        imageView.setVisibility(View.GONE);
    }

    public LoadingTextView getLoadingView() {
        if (loadingView != null) {
            return loadingView;
        } else {
            return null;
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            // Fallback indicator built with the application context and default layout params.
            loadingView = new LoadingTextView(HSingApplication.getInstance());
            loadingView.setGravity(Gravity.CENTER_VERTICAL);
            addView(loadingView);
        }
        loadingView.show();
        // INVISIBLE rather than GONE keeps the space of the image and text, so the layout does not
        // shift.
        imageView.setVisibility(INVISIBLE);
        textView.setVisibility(INVISIBLE);
    }

    public void showNoData() {
        imageView.setBackgroundResource(R.drawable.no_data);
        imageView.setClickable(false);
        // Uses the text from setNoDataText if one was given, otherwise loads the default no_data
        // string and keeps it.
        if (noDataText == null) {
            noDataText = this.getResources().getString(R.string.no_data);
        }
        textView.setText(noDataText);
        showContent();
    }

    public void showLoadFailed() {
        imageView.setBackgroundResource(R.drawable.re_load);
        // Clickable here so the listener passed to setOnClickListener can serve as a retry action.
        imageView.setClickable(true);
        textView.setText(R.string.load_fail);
        showContent();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showContent() {
        setVisibility(VISIBLE);
        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
        }
        if (textView != null) {
            textView.setVisibility(VISIBLE);
        }
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * resId is used as a string resource id.
     */
    public void setNoDataText(int resId) {
        // Only stored; it shows on the next showNoData call.
        noDataText = this.getResources().getString(resId);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Attaches the listener to the image, not to the panel, so the panel itself gets no click
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    /**
     * resId is used as a string resource id for the button.
     */
    public void setBtnText(int resId) {
        button.setText(resId);
    }
}
