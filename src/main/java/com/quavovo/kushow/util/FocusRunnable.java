/*
 * Runs on the EditText's UI thread after FocusTimerTask fires, making the field focusable,
 * focusing it and then asking KeyboardUtils to show the soft keyboard.
 */
package com.quavovo.kushow.util;

class FocusRunnable implements Runnable {

    final FocusTimerTask timerTask;

    FocusRunnable(FocusTimerTask task) {
        this.timerTask = task;
    }

    @Override
    public void run() {
        timerTask.editText.setFocusable(true);
        timerTask.editText.setFocusableInTouchMode(true);
        timerTask.editText.requestFocus();
        KeyboardUtils.showKeyboard(timerTask.editText);
    }

}
