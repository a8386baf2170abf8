/*
 * Opens SelectCountryActivity from the registration screen with the action
 * "action_get_country_code", started for a result under request code 17 so the chosen country
 * returns to RegisterActivity.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.view.View;

class CountryPickClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    CountryPickClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onClick(View arg0) {
        Intent pickCountryIntent = new Intent(this.activity, SelectCountryActivity.class);
        pickCountryIntent.setAction("action_get_country_code");
        this.activity.startActivityForResult(pickCountryIntent, 17);
    }
}
