/*
 * Dialog callback that moves from chorus preview to shooting. It dismisses the record dialog, then
 * starts the shoot screen with the preview's lyrics and video item.
 */
package com.quavovo.kushow.ui.activity.video;

import android.content.Intent;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class ChorusPreviewNextDialogListener implements Callbacks.OnSelectListener {
    final ChorusPreviewActivity activity;

    ChorusPreviewNextDialogListener(ChorusPreviewActivity activity){
        this.activity = activity;
    }


    @Override
    public void onSelect(CustomDialog dialog, int which) {
        activity.recordDialog.dismiss();

        Intent intent = new Intent(activity, ChorusShootActivity.class);
        intent.putExtra("extra_lyric", activity.lyrics);
        intent.putExtra("extra_data", activity.videoItem);
        activity.startActivity(intent);
        // Finishing here takes the preview off the back stack, so leaving the shoot screen does
        // not return to it.
        activity.finish();
    }
}
