/*
 * Dialog callback that throws away the current chorus take and starts over. It tears down any
 * recorder, resets the progress bar to zero, and calls startRecorder, which runs even when no
 * recorder existed.
 */
package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusShootStopDialogListener implements Callbacks.OnSelectListener {
    final ChorusShootActivity activity;

    ChorusShootStopDialogListener(ChorusShootActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.recordAgainDialog.dismiss();

        if (activity.recorder != null) {

            activity.recorder.stopCapture();
            activity.recorder.release();

            // Cleared so the image loader's background frame can again be fed to a new recorder.
            activity.backgroundSet = false;
            // isFinished is read after release, and video encoding is stopped only when it reports
            // true.
            if (activity.recorder.isFinished()) {
                activity.recorder.stopVideoEncoding();
            }
            activity.recorder = null;
        }
        activity.progressBar.setProgress(0);
        activity.startRecorder();
    }
}
