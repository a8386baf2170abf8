/*
 * Dialog callback that leaves the chorus preview: it dismisses the back dialog, posts a response
 * event, and finishes the activity.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.views.CustomDialog;

class ChorusPreviewExitDialogListener implements Callbacks.OnSelectListener {

    final ChorusPreviewActivity activity;

    ChorusPreviewExitDialogListener(ChorusPreviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.backDialog.dismiss();
        // Code -40 is the same value the save task posts when it leaves this screen, so both exits
        // report alike.
        EventDispatcher.getInstance().post(new EventDispatcher.ResponseEvent(-40));
        activity.finish();
    }
}
