/*
 * Reports the outcome of the Messenger invite share opened by FacebookInviteFragment, which
 * delivers it through CallbackManager in onActivityResult. Success and error each show a toast,
 * and cancelling shows nothing.
 */
package com.quavovo.kushow.fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

class InviteShareCallback implements FacebookCallback<Sharer.Result> {
    final FacebookInviteFragment fragment;
    InviteShareCallback(FacebookInviteFragment frag) {
        fragment = frag;
    }

    @Override
    public void onSuccess(Sharer.Result result) {

        showInviteSuccess(result);

    }

    public void showInviteSuccess(Sharer.Result result) {
        MessageToast.showResource(fragment.getActivity(), R.string.invite_success);
    }
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        MessageToast.showResource(fragment.getActivity(), R.string.invite_fail);
    }
}
