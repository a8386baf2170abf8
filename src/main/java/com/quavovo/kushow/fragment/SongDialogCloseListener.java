/*
 * Handles the close button in the song dialog's title bar; it dismisses the whole dialog.
 */
package com.quavovo.kushow.fragment;

import android.view.View;

/**
 * 伴奏列表对话框关闭功能
 */
class SongDialogCloseListener implements View.OnClickListener {

    final SongDialogFragment songDialog;

    SongDialogCloseListener(SongDialogFragment dialog) {
        songDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        songDialog.dismiss();
    }
}
