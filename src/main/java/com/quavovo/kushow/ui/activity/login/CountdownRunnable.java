/*
 * Runs one countdown tick on the UI thread. While countdownSeconds is 0 or more, it shows the
 * value on the resend button and decrements it. At -1 it cancels the task and re-enables the
 * button with the send text.
 */
package com.quavovo.kushow.ui.activity.login;

import com.quavovo.kushow.R;

class CountdownRunnable implements Runnable {

    final CheckVerificationCodeActivity.CountdownTimerTask task;

    CountdownRunnable(CheckVerificationCodeActivity.CountdownTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.countdownSeconds >= 0) {
            task.activity.sendCodeButton.setText(String.format(task.activity.getString(R.string.resend_verify_code), task.activity.countdownSeconds--));
        } else {
            task.activity.countdownTask.cancel();
            task.activity.sendCodeButton.setText(task.activity.getString(R.string.send_verify_code));
            task.activity.sendCodeButton.setEnabled(true);
        }
    }
}
