/*
 * Shows an indeterminate spinner above one white label that reads the message, a space, the
 * percent and a percent sign. The label is built in onCreate. setProgressText stores the value and
 * rewrites the label once it exists.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.views.ThemedDialog;

/**
 * A spinner over a message and the percent done, shown while a video is composed or uploaded.
 */
public class ComposeProgressDialog extends ThemedDialog {

    private final String message;
    private TextView messageText;
    /**
     * Shown until setProgressText is called, so the label starts at 0%.
     */
    private String progressText = "0";

    public ComposeProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DisplayUtil.dpToPx(getContext(), 16f);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        messageText = new TextView(getContext());
        messageText.setTextColor(Color.WHITE);
        messageText.setGravity(Gravity.CENTER);
        layout.addView(messageText);
        setContentView(layout);
        // Shows any percent that was stored before the dialog was created.
        showText();
    }

    /**
     * percent is the whole number shown before the percent sign, for example "42".
     */
    public void setProgressText(String percent) {
        progressText = percent;
        showText();
    }

    private void showText() {
        // Before onCreate the label is null, so the percent is only stored here and shown later,
        // when onCreate calls this.
        if (messageText != null) {
            messageText.setText(message + " " + progressText + "%");
        }
    }
}
