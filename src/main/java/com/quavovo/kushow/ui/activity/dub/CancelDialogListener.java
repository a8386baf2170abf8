/*
 * Negative-button handler for the give-up dialog: it only closes the dialog, so recording and
 * playback carry on unchanged.
 */
package com.quavovo.kushow.ui.activity.dub;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class CancelDialogListener implements Callbacks.OnSelectListener {

    final MouthShowActivity activity;

    CancelDialogListener( MouthShowActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onSelect( CustomDialog dialog, int which ) {
        dialog.cancel();
    }
}
