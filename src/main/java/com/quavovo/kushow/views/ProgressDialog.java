/*
 * Lays out a message above a horizontal progress bar in a padded vertical column, with no title.
 * Callers set the text through setMessage and drive the bar through the ProgressBar that
 * getProgressBar returns.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovo.kushow.util.DisplayUtil;

/**
 * A message over a horizontal progress bar. Both views exist from construction, so the bar can
 * be set before or after show().
 */
public class ProgressDialog extends ThemedDialog {

    private TextView messageView;
    private ProgressBar progressBar;

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView, which adds the window content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtil.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(messageView);
        // Passing the horizontal style attribute as the third argument gives a bar instead of the
        // default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar has a fixed width of 240 dp after dpToPx, rather than following the message's
        // width.
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
