/*
 * Centered waiting dialog whose message view is inflated in the constructor, so setMessage works
 * even before the dialog is shown. onCreate attaches that view at wrap-content size and installs
 * WaitingDialogKeyListener. That listener reads the package-private listener and cancelled fields
 * directly.
 */
package com.quavovo.rtmplive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.ThemedAlertDialog;
import com.quavovo.rtmplive.callback.OnDoneListener;

/**
 * A non-cancelable dialog showing a waiting message.
 * <p/>
 * The back key dismisses it and notifies the listener, unless {@link #markCancelled()} was called.
 */
public class WaitingDialog extends ThemedAlertDialog {
    public WaitingDialog(Context c, OnDoneListener l) {
        super(c, R.style.loading_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Inflated with no parent; the size and gravity come from the window attributes set in
        // onCreate.
        contentView = View.inflate(c, R.layout.dialog_waiting, null);
        messageText = (TextView) contentView.findViewById(R.id.waiting_msg);
        listener = l;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setOnKeyListener(new WaitingDialogKeyListener(this));
    }


    public void setMessage(String msg) {
        // messageText is null only if the inflated layout lacks the waiting_msg view.
        if(messageText != null) {
            messageText.setText(msg);
        }
    }


    /**
     * There is no way to reset this; once set, the back key no longer dismisses the dialog or
     * calls the listener.
     */
    public void markCancelled() {
        cancelled = true;
    }


    /**
     * May be null; the key listener checks it before calling onDone.
     */
    OnDoneListener listener;

    private View contentView;

    private TextView messageText;

    boolean cancelled = false;
}
