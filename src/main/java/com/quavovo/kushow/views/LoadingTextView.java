/*
 * Vertical loading indicator: a 40dp spinner image above a caption, both created in code and
 * hidden until show is called. Construction from code builds the children at once, while XML
 * inflation builds them in onFinishInflate, so the setters rely on one of these paths having run.
 * show starts a spin animation on the image, and hide stops it while hiding the whole view.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

public class LoadingTextView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public LoadingTextView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingTextView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Starts GONE, so callers must use show to display it; the children are appended with addView,
     * so any children inflated from XML come before them.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setVisibility(GONE);

        imageView = new ImageView(getContext());
        LayoutParams imgLP = new LayoutParams(DisplayUtil.dpToPx(getContext(), 40), DisplayUtil.dpToPx(getContext(), 40));
        imgLP.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(imgLP);
        imageView.setImageResource(R.drawable.loading);
        addView(imageView);

        textView = new TextView(getContext());
        LayoutParams tvLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLP.gravity = Gravity.CENTER_HORIZONTAL;
        // 12dp gap between the spinner and the caption.
        tvLP.topMargin = DisplayUtil.dpToPx(getContext(), 12);
        textView.setLayoutParams(tvLP);
        addView(textView);
    }

    /**
     * These setters change only the caption or the spinner image, never this layout's own state.
     */
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * res is a string resource id.
     */
    public void setText(int res) {
        textView.setText(res);
    }

    // 只处理文字的修改吧
    public void setTextSize(float size) {
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setImageSrc(int imageSrc) {
        imageView.setImageResource(imageSrc);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // The animation is loaded again on each call and restarts the spin even when the view is
        // already showing.
        Animation spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_progressbar);
        imageView.startAnimation(spinAnimation);
    }

    public void hide() {
        setVisibility(GONE);
        // Removes the animation so a later show starts a fresh one.
        imageView.clearAnimation();
    }

}
