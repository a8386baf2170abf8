package com.quavovo.kushow.views;

import android.app.Dialog;
import android.content.Context;

import com.quavovo.rtmplive.dialog.WaitingDialog;

/**
 * One shared waiting dialog with a message. Showing a new one closes the one before, and
 * dismiss() closes whichever is up.
 */
public class LoadingDialog {

    private static WaitingDialog dialog = null;

    /**
     * Cancelable with the back key.
     */
    public static Dialog show(Context context, int messageId) {
        return show(context, context.getString(messageId), true);
    }

    public static Dialog show(Context context, int messageId, boolean cancelable) {
        return show(context, context.getString(messageId), cancelable);
    }

    /**
     * When not cancelable, the back key leaves it up as well, until dismiss() is called.
     */
    public static Dialog show(Context context, String message, boolean cancelable) {
        dismiss();
        dialog = new WaitingDialog(context, null);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (!cancelable) {
            dialog.markCancelled();
        }
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
