package com.quavovo.kushow.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A country picked by hand means the typed number is used, not the stored account.
 */
class CountryCodeTextWatcher implements TextWatcher {
    final AccountLoginActivity activity;

    CountryCodeTextWatcher(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.isPhoneLogin = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
