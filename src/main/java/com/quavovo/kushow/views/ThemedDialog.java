/*
 * Dialog whose only addition is a constructor that passes the theme resource to Dialog.
 */
package com.quavovo.kushow.views;

import android.app.Dialog;
import android.content.Context;

public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

}
