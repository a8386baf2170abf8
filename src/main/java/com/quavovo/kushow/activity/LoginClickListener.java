/*
 * Starts an account login from the login screen, but only once a country code is shown; an empty
 * country field shows a toast and nothing else.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.views.MessageToast;

class LoginClickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    LoginClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked, so any non-empty text passes.
        if (activity.countryCodeTv.getText().toString().length() <= 0) {
            MessageToast.showResource(activity, R.string.no_select_country);
        } else {
            HSingApplication.appInForeground = false;
            activity.doLogin();
        }
    }
}
