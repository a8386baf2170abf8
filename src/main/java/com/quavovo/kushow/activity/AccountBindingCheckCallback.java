/*
 * Reacts to the result of a Facebook binding check for the account-binding screen; on a true
 * result it shows the stored Facebook name and relabels the binding button as already bound, while
 * a false result changes nothing.
 */
package com.quavovo.kushow.activity;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.FacebookBinder;

class AccountBindingCheckCallback implements FacebookBinder.BindCallback {
    final AccountBindingActivity activity;

    AccountBindingCheckCallback(AccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            this.activity.facebookTv.setText("" + this.activity.facebookName);
            this.activity.facebookBtn.setEnabled(true);
            this.activity.facebookBtn.setTextColor(-4473925);
            this.activity.facebookBtn.setText(R.string.already_binding);
        }
    }
}
