/*
 * Runs SessionController.logoutInternal on a background thread, then on the UI thread cancels
 * downloads, dismisses the loading dialog, broadcasts the LOGOUT action and opens LoginActivity.
 * onPostExecute runs only after the cleanup returns, so the login screen appears after the
 * password and protocol state are cleared.
 */
package com.quavovo.kushow.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.ui.activity.login.LoginActivity;
import com.quavovo.kushow.http.DownloadManager;
import com.quavovo.kushow.views.LoadingDialog;

final class LogoutTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... args) {
        SessionController.logoutInternal();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        DownloadManager.getInstance().cancelAll();
        LoadingDialog.dismiss();
        Intent intent = new Intent("com.quavovo.kushow.android.action.LOGOUT");
        HSingApplication.getInstance().sendBroadcast(intent);
        Intent login = new Intent(HSingApplication.getInstance(), LoginActivity.class);
        ActivityUtil.startActivityWithFlags(HSingApplication.getInstance(), login);
    }

}
