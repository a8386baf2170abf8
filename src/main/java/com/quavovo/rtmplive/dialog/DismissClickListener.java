/*
 * Click listener that dismisses the UserInfoCardPopup it holds, whatever view is clicked.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final UserInfoCardPopup dialog;

    DismissClickListener(UserInfoCardPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
