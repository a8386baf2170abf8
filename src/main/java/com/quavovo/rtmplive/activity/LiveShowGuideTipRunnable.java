/*
 * Fills askGiftView with the chosen tip's background and text, sets fixed padding, then plays
 * operationHelper's centered scale-in.
 */
package com.quavovo.rtmplive.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.PreferenceStore;

/**
 * Shows at most one tip bubble. Priority is the one-time gift guide, then the packet tip when
 * newPacketPending, then the new-gift tip when newGiftPending. Otherwise nothing is shown.
 */
class LiveShowGuideTipRunnable implements Runnable {
    final LiveShowActivity activity;

    LiveShowGuideTipRunnable(LiveShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A run that arrives after finish() touches no views.
        if (activity.isFinishing()) {
            return;
        }

        // The gift guide is shown only once; afterwards the other tips take its place
        if (PreferenceStore.getInstance().getInt("liveshow_guide_ask_gift", 1) == 1) {
            PreferenceStore.getInstance().putInt("liveshow_guide_ask_gift", 0);
            activity.askGiftView.setBackgroundResource(R.drawable.icn_share_toast2);
            activity.askGiftView.setText(R.string.ask_gift);
            // Padding is left, top, right, bottom, at 12.67, 8.67, 12.67 and 12.67 dp, converted
            // to pixels for the screen density.
            activity.askGiftView.setPadding(
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 8.67f),
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 12.67f)
            );
            activity.operationHelper.scaleInCenter(activity.askGiftView);
        } else if (activity.newPacketPending) {
            activity.askGiftView.setBackgroundResource(R.drawable.icn_share_toast3);
            activity.askGiftView.setText(R.string.ask_packet);
            activity.askGiftView.setPadding(
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 8.67f),
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 12.67f)
            );
            activity.operationHelper.scaleInCenter(activity.askGiftView);
        } else if (activity.newGiftPending) {
            activity.askGiftView.setBackgroundResource(R.drawable.icn_share_toast4);
            activity.askGiftView.setText(R.string.ask_new_gift);
            activity.askGiftView.setPadding(
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 8.67f),
                    DisplayUtil.dpToPx(activity, 12.67f),
                    DisplayUtil.dpToPx(activity, 12.67f)
            );
            activity.operationHelper.scaleInCenter(activity.askGiftView);
        }
    }
}
