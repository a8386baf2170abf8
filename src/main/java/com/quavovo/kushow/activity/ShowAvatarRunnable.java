/*
 * Moves focus to the nickname field and shows the profile screen's stored portrait bitmap in its
 * portrait view.
 */
package com.quavovo.kushow.activity;

class ShowAvatarRunnable implements Runnable {
    final SetBriefInfoActivity activity;

    ShowAvatarRunnable(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.nickEditText.requestFocus();
        this.activity.portraitView.setImageBitmap(this.activity.portraitBitmap);
    }
}
