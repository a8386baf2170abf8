/*
 * Positive-button handler for the give-up dialog: it closes the dialog, stops any recorder the
 * activity holds and finishes the activity.
 */
package com.quavovo.kushow.ui.activity.dub;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ConfirmGiveUpListener implements Callbacks.OnSelectListener {

    final MouthShowActivity activity;

    ConfirmGiveUpListener( MouthShowActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onSelect( CustomDialog dialog, int which ) {
        dialog.cancel();
        // Cleared before the recorder stops so that onFinished, which opens the video editor only
        // while this flag is true, does nothing for an abandoned take.
        activity.recordFinished = false;
        if ( activity.recorder != null ) {
            activity.recorder.stop();
            activity.recorder = null;
        }
        activity.finish();
    }
}
