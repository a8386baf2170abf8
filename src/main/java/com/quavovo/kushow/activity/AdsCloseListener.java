/*
 * Closes the ad screen once the callback it is registered with reports that it is done.
 */
package com.quavovo.kushow.activity;

import com.quavovo.rtmplive.callback.OnDoneListener;

class AdsCloseListener implements OnDoneListener {
    final AdsActivity activity;

    AdsCloseListener(AdsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.finish();
    }
}
