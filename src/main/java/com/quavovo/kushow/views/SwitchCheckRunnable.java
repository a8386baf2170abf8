/*
 * When run, sets the given SwitchButton to the checked value fixed at construction.
 */
package com.quavovo.kushow.views;

import com.kyleduo.switchbutton.SwitchButton;

class SwitchCheckRunnable implements Runnable {
    final SwitchButton button;
    final boolean checked;

    SwitchCheckRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
