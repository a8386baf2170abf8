/*
 * Negative button of the unfollow confirmation. It cancels the dialog without sending any request,
 * so the contact stays followed.
 */
package com.quavovo.kushow.fragment;

import com.quavovo.kushow.callback.Callbacks;
import com.quavovo.kushow.views.CustomDialog;

class UnfollowCancelListener implements Callbacks.OnSelectListener {
   final FacebookInviteFragment fragment;

   UnfollowCancelListener(FacebookInviteFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onSelect(CustomDialog dialog, int selected) {
      dialog.cancel();
   }
}
