/*
 * Builds a white, untitled dialog in code, with a message view above a right-aligned OK button
 * that closes the dialog when tapped. Callers set the text with setMessageRes and then show it.
 */
package com.quavovo.kushow.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.util.DisplayUtil;

/**
 * Message dialog with a single OK button, which dismisses it. The views are built in code, so the
 * dialog works on any thread that has a Looper.
 */
public class OkMessageDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;

    public OkMessageDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView below, because the window
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DisplayUtil.dpToPx(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bottom padding is half of the other sides, for example 10 px when pad is 20 px.
        root.setPadding(pad, pad, pad, pad / 2);

        messageView = new TextView(context);
        messageView.setTextColor(0xff333333);
        messageView.setTextSize(16);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button sits at the right edge, pad / 2 below the message.
        buttonParams.gravity = Gravity.RIGHT;
        buttonParams.topMargin = pad / 2;
        root.addView(okButton, buttonParams);

        setContentView(root);
    }

    public void setMessageRes(int resId) {
        messageView.setText(resId);
    }

    /**
     * Only the OK button has this listener, so any click that arrives here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
