package com.quavovo.kushow.activity;

import android.view.View;

/**
 * The back arrow of a BasicActivity's title bar.
 */
class TitleBackClickListener implements View.OnClickListener {
    final BasicActivity activity;

    TitleBackClickListener(BasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
