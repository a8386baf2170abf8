/*
 * Manages the signed-in session: login with stored or given credentials, logout, forced kick-out
 * and process shutdown. logoutInternal is the shared cleanup used by LogoutTask and kickOut,
 * clearing the stored password, resetting sending messages, leaving Facebook login, cancelling
 * notifications, logging out of the protocol layer and resetting app state. Login stores the
 * credentials on HSingApplication, resolves the gateway host and hands off to ProtoInterface, with
 * results delivered to LoginDispatcher listeners. quitApp shuts services down and kills the
 * process a second later, while forceQuit finishes all activities and kills it at once.
 */
package com.quavovo.kushow.util;

import JNI.pack.ProtoInterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sdk.agent.SdkAgent;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.db.IMMessageDao;
import com.quavovo.kushow.db.RcDbHelperManager;
import com.quavovo.kushow.event.IMEventDispatcher;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.ui.activity.login.LoginActivity;
import com.quavovo.kushow.views.LoadingDialog;

public class SessionController {

    static void logoutInternal() {
        // The first three steps share one catch, so an exception skips the rest of this block
        // while the notification, protocol and state resets below still run.
        try {
            AccountManager am = new AccountManager(HSingApplication.getInstance());
            am.clearPassword(HSingApplication.getInstance().getUid());

            IMMessageDao dao = IMMessageDao.getInstance(HSingApplication.getInstance());
            dao.resetSendingMessages();

            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageNotifier.cancelAllNotifications();

        ProtoInterface.getInstance().logout();

        HSingApplication.getInstance().counter = 0;

        SessionReset.resetAppState();
    }

    public static void logoutAsync() {
        new LogoutTask().execute();
    }

    /**
     * Runs the cleanup on the calling thread, unlike logoutAsync, then broadcasts KICKED and opens
     * LoginActivity with the kicked extra set to true.
     */
    public static void kickOut() {
        logoutInternal();
        Intent intent = new Intent("com.quavovo.kushow.android.action.KICKED");
        HSingApplication.getInstance().sendBroadcast(intent);
        Intent login = new Intent(HSingApplication.getInstance(), LoginActivity.class);
        login.putExtra("kicked", true);
        ActivityUtil.startActivityWithFlags(HSingApplication.getInstance(), login);
    }

    public static void quitApp() {
        HSingApplication.getInstance().unbindHSingService();
        HSingApplication.getInstance().stopServices();
        RcDbHelperManager.getInstance(HSingApplication.getInstance()).closeAll();

        ProtoInterface.getInstance().stopKeepLive();
        Intent intent = new Intent("com.quavovo.kushow.android.action.QUIT");
        HSingApplication.getInstance().sendBroadcast(intent);

        // The 1000 ms delay gives the QUIT broadcast and the shutdown steps above a second before
        // ProcessKillRunnable ends the process.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new ProcessKillRunnable(), 1000);

    }

    public static void forceQuit() {
        HSingApplication.getInstance().unbindHSingService();
        HSingApplication.getInstance().stopServices();
        RcDbHelperManager.getInstance(HSingApplication.getInstance()).closeAll();

        // A LinkageError from stopKeepLive is printed and shutdown continues; quitApp calls it
        // without this guard.
        try {
            ProtoInterface.getInstance().stopKeepLive();
        } catch (LinkageError e) {
            e.printStackTrace();
        }

        ActivityUtil.finishAllActivities();
        SdkAgent.onKillProcess(HSingApplication.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A null or empty host fails the login locally with code 603: the connection is reported
     * closed, ProtoInterface and LoginDispatcher are told of the failure, and no network login is
     * attempted.
     */
    private static void sendLogin(int type, String usr, String eds_passwd, String host) {
        if (host == null || TextUtils.isEmpty(host)) {
            IMEventDispatcher.getInstance().onConnectionClosed();
            ProtoInterface.getInstance().onLoginFailed(603);
            LoginDispatcher.getInstance().onLoginResult(0, 603);
        } else {
            ProtoInterface.getInstance().login(type, host, usr, eds_passwd);
        }
    }

    public static void onLoginStatus(int type, String usr, String eds_passwd) {
    }

    /**
     * The dialog is shown only for a live activity, and the callback is registered before
     * sendLogin, so even an immediate 603 failure reaches it.
     */
    public static void login(Activity activity, String message, ProgressListener callback, int type, String usr, String eds_passwd) {
        onLoginStatus(type, usr, eds_passwd);
        if (activity != null && !activity.isFinishing()) {
            LoadingDialog.show(activity, message, true);
        }

        if (callback != null) {
            LoginDispatcher.getInstance().addListener(callback);
        }

        HSingApplication.getInstance().loginType = type;
        HSingApplication.getInstance().userKey = usr;
        HSingApplication.getInstance().password = eds_passwd;
        // Passing "local" makes resolveHost return ApiUrls.gatewayHost directly.
        String host = HostResolver.resolveHost("local");
        sendLogin(type, usr, eds_passwd, host);
    }

    @SuppressLint("StringFormatInvalid")
    public static void loginWithMessage(Activity activity, ProgressListener callback, int type, String usr, String eds_passwd) {
        String message = "";
        // With no activity the message stays empty, and login shows no dialog.
        if (activity != null) {
            message = activity.getString(R.string.logining, callback);
        }

        login(activity, message, callback, type, usr, eds_passwd);
    }

    // 用户自动登录
    public static void autoLogin() {
        // Uses the most recent account only when it has a saved password; a stored login type 0 is
        // sent as 1, and with no activity or callback no dialog appears and no listener is added.
        GTAccount newestAccount = AccountDbHelper.getInstance(HSingApplication.getInstance()).queryLatest();
        if (newestAccount != null && !TextUtils.isEmpty(newestAccount.password)) {
            int type = newestAccount.loginType;
            if (newestAccount.loginType == 0) {
                type = 1;
            }
            loginWithMessage(null, null, type, newestAccount.number, newestAccount.password);
        }
    }

}
