/*
 * Handles one login result on the UI thread. A resultCode of 1 loads the app display config and
 * then opens the main screen through MainNavigationCallback; any other code shows resultArg as a
 * localized message.
 */
package com.quavovo.kushow.ui.activity.login;

import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.views.MessageToast;

class LoginResultRunnable implements Runnable {

    final LoginActivity activity;
    final int resultCode;
    final int resultArg;

    LoginResultRunnable(LoginActivity activity, int resultCode, int resultArg) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.resultArg = resultArg;
    }

    @Override
    public void run() {
        if (resultCode == 1) {
            AppConfig.fetchAppDisplayConf(new MainNavigationCallback(this));
        } else {
            MessageToast.showLocalized(activity, resultArg);
        }
    }
}
