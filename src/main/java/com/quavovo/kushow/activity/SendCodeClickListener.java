/*
 * Handles taps on the send-code button of the password-recovery screen: without a selected country
 * code it only shows a toast, otherwise it calls sendRequest(true) on the activity.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

class SendCodeClickListener implements View.OnClickListener {
    final FindPasswordActivity activity;

    SendCodeClickListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (this.activity.countryCodeText.getText().toString().length() <= 0) {
            MessageToast.showResource(this.activity, R.string.no_select_country);
        } else {
            // Passes true, where the password submit listener passes false.
            this.activity.sendRequest(true);
        }
    }
}
