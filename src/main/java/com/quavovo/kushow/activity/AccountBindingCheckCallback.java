package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.FacebookBinder;

class AccountBindingCheckCallback implements FacebookBinder.BindCallback {
    final AccountBindingActivity activity;

    AccountBindingCheckCallback(AccountBindingActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            this.activity.accountText.setText("" + this.activity.boundAccount);
            this.activity.bindButton.setEnabled(true);
            this.activity.bindButton.setTextColor(-4473925);
            this.activity.bindButton.setText(R.string.already_binding);
        }
    }
}
