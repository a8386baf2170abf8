/*
 * Timer callback for delayed keyboard display; it fires on the Timer thread, so it posts
 * FocusRunnable to the view to do the focus work on the UI thread.
 */
package com.quavovo.kushow.util;

import android.widget.EditText;

import java.util.TimerTask;

final class FocusTimerTask extends TimerTask {

    final EditText editText;

    FocusTimerTask(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.post(new FocusRunnable(this));
    }

}
