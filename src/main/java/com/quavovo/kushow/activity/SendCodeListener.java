package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

/**
 * Checks that the number has no account yet; the check then sends the code (checkMobileExist(true)).
 */
class SendCodeListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    SendCodeListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mCountryCodeTextView.getText().toString().length() <= 0) {
            MessageToast.showResource(activity, R.string.no_select_country);
            return;
        }
        activity.mMobileNumber = activity.countryCode + "-" + activity.mMobile.getText().toString().trim();
        activity.checkMobileExist(true);
    }
}
