/*
 * Opens the country picker for a result, with request code 17 and the action
 * action_get_country_code; the pick comes back to the bind screen's onActivityResult.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.view.View;

class BindCountryPickListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    BindCountryPickListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.setAction("action_get_country_code");
        activity.startActivityForResult(intent, 17);
    }
}
