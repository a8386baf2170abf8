package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.util.AvatarPicker;

/**
 * Same action as PortraitTextClickListener for a second view; both pass the same file name.
 */
class PortraitImageClickListener implements View.OnClickListener {
    final SetBriefInfoActivity activity;

    PortraitImageClickListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AvatarPicker.showSourceDialog(this.activity, "portrait.jpg");
    }
}
