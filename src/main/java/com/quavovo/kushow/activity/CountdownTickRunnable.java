/*
 * One tick of the resend countdown on the password-recovery screen: it counts the activity's
 * shared seconds down on the send-code button and, past zero, stops the task and re-enables the
 * button.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;

class CountdownTickRunnable implements Runnable {
    final com.quavovo.kushow.activity.FindPasswordActivity.CountdownTask task;

    CountdownTickRunnable(com.quavovo.kushow.activity.FindPasswordActivity.CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override
    public void run() {
        // Post-decrement: secondsLeft holds the value before decrementing, so with
        // countdownSeconds at 0 the label shows 0 and the next tick, with the field now at -1,
        // ends the countdown.
        int secondsLeft = this.task.activity.countdownSeconds--;
        if (secondsLeft >= 0) {
            this.task.activity.sendCodeButton.setText(String.format(this.task.activity.getString(R.string.resend_verify_code), new Object[]{Integer.valueOf(secondsLeft)}));
            return;
        }
        this.task.activity.countdownTask.cancel();
        this.task.activity.countdownRunning = false;
        this.task.activity.sendCodeButton.setText(this.task.activity.getString(R.string.send_verify_code));
        this.task.activity.sendCodeButton.setEnabled(true);
    }
}
