/*
 * Opens the country selection screen from the login screen so the user can pick a dialing code.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.view.View;

class LoginCountryPickListener implements View.OnClickListener {
    final AccountLoginActivity activity;

    LoginCountryPickListener(AccountLoginActivity accountLoginActivity) {
        this.activity = accountLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent launchCountrySelect = new Intent(this.activity, SelectCountryActivity.class);
        launchCountrySelect.setAction("action_get_country_code");
        // Request code 17 tags this launch, so the login screen can recognise the country result
        // when it is delivered back.
        this.activity.startActivityForResult(launchCountrySelect, 17);
    }
}
