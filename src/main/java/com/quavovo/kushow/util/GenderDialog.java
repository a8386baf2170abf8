/*
 * Shows a two-item gender picker built by ListDialogs, with position 0 for boy and 1 for girl. The
 * open dialog is kept in a static field so GenderSelectListener can close it through dismiss.
 */
package com.quavovo.kushow.util;

import android.content.Context;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.ThemedDialog;

import java.util.ArrayList;
import java.util.List;

public class GenderDialog {

    private static ThemedDialog dialog = null;

    public static void show(Context context, Integer currentSex) {
        List<ListDialogs.ListDialogItem> menu = new ArrayList<ListDialogs.ListDialogItem>();
        menu.add(new ListDialogs.ListDialogItem(context.getString(R.string.boy), true, R.drawable.login_ic_man));
        menu.add(new ListDialogs.ListDialogItem(context.getString(R.string.girl), true, R.drawable.login_ic_woman));

        // A new call overwrites the stored dialog without dismissing an earlier one.
        dialog = ListDialogs.createListDialog(context, menu, new GenderSelectListener(currentSex,context));

        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Also drops the static reference so the dialog and its context are no longer held here.
     */
    public static void reset() {
        dismiss();
        dialog = null;
    }
}
