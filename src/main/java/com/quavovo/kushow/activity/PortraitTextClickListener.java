/*
 * Opens the avatar source dialog when the portrait text is tapped, passing AvatarPicker the fixed
 * file name portrait.jpg.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.util.AvatarPicker;

class PortraitTextClickListener implements View.OnClickListener {
    final SetBriefInfoActivity activity;

    PortraitTextClickListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AvatarPicker.showSourceDialog(this.activity, "portrait.jpg");
    }
}
