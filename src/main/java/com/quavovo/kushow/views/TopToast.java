/*
 * Shows a message popup below an anchor view and hides it after 2000 ms on the main thread. While
 * a message is showing, further calls are ignored rather than queued. hideRunnable dismisses and
 * drops the popup, and the dismiss listener cancels any hide still pending.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovo.kushow.R;

/**
 * A single shared popup shows short messages at the top. It is rebuilt from the context passed in
 * whenever no message is showing.
 */
public class TopToast {

    private static PopupWindow popup = null;

    static Handler mainHandler = new Handler(Looper.getMainLooper());
    static ToastHideRunnable hideRunnable = new ToastHideRunnable();

    private static TextView messageView = null;

    private static void createPopup(Context context) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.top_toast, null);

        messageView = (TextView) layout.findViewById(R.id.top_toast_tv);

        // Focusable, and outside touches are not passed through.
        popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.bg_red_95a));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.AnimationMessage);
        popup.setOnDismissListener(new ToastDismissListener());
    }

    public static void showResource(Context context, View anchorView, int messageId) {
        String message = context.getResources().getString(messageId);
        showMessage(context, anchorView, message);
    }

    public static void showMessage(Context context, View anchorView, String message) {
        // Rebuilding whenever nothing is showing ties the popup to the latest context and layout.
        if (popup == null || !popup.isShowing()) {
            createPopup(context);
        }

        // The popup is still showing here only when the first check found a visible popup, so the
        // new message is dropped.
        if (!popup.isShowing()) {
            messageView.setText(message);
            popup.showAsDropDown(anchorView, 0, 0);
            mainHandler.postDelayed(hideRunnable, 2000);
        }

    }

    static class ToastHideRunnable implements Runnable {

        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                try {
                    // Wrapped so that a failure to dismiss is logged and both fields are still
                    // reset.
                    popup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing both forces the next showMessage to rebuild the popup from its own
                // context.
                popup = null;
                messageView = null;
            }
        }
    }
}
