package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;

/**
 * One countdown tick on the UI thread: shows the seconds left, and at the end lets the code be
 * sent again.
 */
class ResendCountdownTask implements Runnable {
    final BindPhoneActivity activity;

    ResendCountdownTask(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int remind = activity.mCodeTimeRemind--;
        if (remind >= 0) {
            activity.mSendMsgCode.setText(String.format(activity.getString(R.string.resend_verify_code), remind));
            return;
        }
        activity.mCountdownTask.cancel();
        activity.mCountdown = false;
        activity.mSendMsgCode.setText(activity.getString(R.string.re_send_verify_code));
        activity.mSendMsgCode.setEnabled(true);
    }
}
