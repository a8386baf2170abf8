/*
 * AlertDialog that only passes the given theme resource to the superclass constructor.
 */
package com.quavovo.kushow.views;

import android.app.AlertDialog;
import android.content.Context;

public class ThemedAlertDialog extends AlertDialog {

    public ThemedAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
