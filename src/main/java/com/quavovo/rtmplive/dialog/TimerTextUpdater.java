/*
 * Runnable posted to the UI thread that writes one countdown value into the dialog's TextView as
 * text.
 */
package com.quavovo.rtmplive.dialog;

class TimerTextUpdater implements Runnable {
    final TimerDialog dialog;
    final int value;

    TimerTextUpdater(TimerDialog timerdialog, int value) {
        dialog = timerdialog;
        this.value = value;
    }

    @Override
    public void run() {
        dialog.countdownText.setText(String.valueOf(value));
    }

}
