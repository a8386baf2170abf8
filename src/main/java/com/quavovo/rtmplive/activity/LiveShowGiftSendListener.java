/*
 * Runs when a send control in the gift panel fires, with id as the control's view id. It checks
 * the network and the selection, then resolves affordability. It sets pendingText and the panel
 * state by gift type, then asks GiftManager to buy the gift for the room. A
 * LiveShowGiftResponseCallback finishes the send.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.PositionCallback;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

class LiveShowGiftSendListener implements PositionCallback {
    final LiveShowActivity activity;

    LiveShowGiftSendListener(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int id, int param) {
        // A true result from checkNetwork ends the send before any state changes.
        if (activity.checkNetwork()) {
            return;
        }
        // pendingGiftDialog, pendingGiftCount and pendingGiftOwned are read as the current
        // selection. A null gift only shows a toast.
        if (activity.pendingGiftDialog == null) {
            MessageToast.showResource(activity, R.string.please_select_gift);
        } else {
            if (id == R.id.gift_input_guide_post) {
                activity.giftPanel.hideGuide();
            }
            GiftManager.GiftPurchaseState status = GiftManager.getInstance().checkAffordability(activity.pendingGiftDialog, activity.pendingGiftCount);
            // A pendingGiftOwned of 1 overrides the affordability result, so such sends always go
            // ahead as BOTH_ENOUGH.
            if (activity.pendingGiftOwned == 1) {
                status = GiftManager.GiftPurchaseState.BOTH_ENOUGH;
            }
            // Each not-enough state has its own reply and stops the send. A status outside the
            // three listed sends nothing.
            if (status == GiftManager.GiftPurchaseState.COIN_NOT_ENOUGH) {
                MessageToast.showResource(activity, R.string.error_10004);
            } else if (status == GiftManager.GiftPurchaseState.BALANCE_NOT_ENOUGH) {
                activity.operationHelper.showPayDialog();
            } else if (status == GiftManager.GiftPurchaseState.BOTH_ENOUGH) {
                if (activity.pendingGiftDialog.getType() == 1) {
                    activity.giftPanel.dismiss();
                    // Type-1 gifts always use session "1" and close the panel.
                    activity.pendingText = "1";
                } else if (activity.pendingGiftDialog.getType() == 2) {
                    // A new send session starts from the send button or the input guide
                    if (id == R.id.bottom_layout_send_gift_tv || id == R.id.gift_input_guide_post) {
                        // Any other id keeps the existing pendingText, so several sends share one
                        // session.
                        activity.pendingText = System.currentTimeMillis() + "";
                    }
                    // Combo mode is on only for pendingGiftCount 1. Other counts close the panel
                    // after each send.
                    activity.giftPanel.resetAfterSend(activity.pendingGiftCount == 1);
                    if (activity.pendingGiftCount != 1) {
                        activity.giftPanel.dismiss();
                    }
                }

                // The selection is copied into finals for the async callback, so later panel
                // changes do not alter this send's values.
                final GiftDialogEveryBean bean = activity.pendingGiftDialog;
                final int count = activity.pendingGiftCount;
                final int owned = activity.pendingGiftOwned;
                // An owned value of 1 sends the bean's gid; any other value sends its id.
                int giftId = (owned == 1) ? bean.getGid() : bean.getId();
                // Arguments are count, room id, owned flag, the chosen gift id and the callback,
                // which gets the same id and copies.
                GiftManager.getInstance().sendGiftToRoom(activity.pendingGiftCount, activity.roomId,
                        activity.pendingGiftOwned, giftId, new LiveShowGiftResponseCallback(this, giftId, bean, count, owned));
            }
        }
    }
}
