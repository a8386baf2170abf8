/*
 * Runs the splash screen. It shows a welcome image, resets app state and starts services in
 * initApp, and starts an update check. It then either shows a guide on first run or logs in with
 * the latest stored account. LoginDispatcher delivers login progress to onProgress, which reposts
 * it as event 5001. onEvent passes that event to handleLoginResult, which either fetches the
 * display configuration for StartMainCallback or opens AccountLoginActivity.
 */
package com.quavovo.kushow.activity;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.api.MvManager;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.db.RcDbHelperManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.SessionReset;
import com.quavovo.kushow.util.UpdateManager;
import com.quavovo.kushow.util.UserSession;

public class StartActivity extends Activity implements EventDispatcher.EventCallback, ProgressListener {

    private static final String TAG = StartActivity.class.getSimpleName();

    private ImageView splashView;
    private UpdateManager updateManager;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        MvManager.getInstance().refreshMvs();
        final Bitmap bitmap = BitmapUtils.decodeResource(getResources(), R.drawable.welcome, null);
        splashView = findViewById(R.id.bg);
        splashView.setImageBitmap(bitmap);
        HSingApplication.requestCount++;
        // initApp must run before checkLoginAndNavigate, because it creates the Handler that the
        // delayed navigation is posted to.
        initApp();
        // Both listeners are added before checkLoginAndNavigate can start a login, so the login's
        // progress reaches this activity.
        EventDispatcher.getInstance().register(this, new int[]{5001});
        LoginDispatcher.getInstance().addListener(this);
        updateManager = new UpdateManager(this);
        updateManager.checkUpdateAsync(false);

        com.d.a.a_2.a(true);

        checkLoginAndNavigate();
    }

    private void initApp() {

        UserSession.startupInfo = "剛啟動RC時--All Activities names" + "\n" + ActivityUtil.getActivityNames();
        Logger.debug(TAG, UserSession.startupInfo);

        ActivityUtil.clearActivities();
        SessionReset.reset();
        PathUtils.createDirectories();
        RcDbHelperManager.getInstance(HSingApplication.getInstance()).getPublicDatabase();
        HSingApplication.getInstance().startServices();
        ProtoInterface.getInstance().startKeepLive();
        handler = new Handler();
    }

    private void checkLoginAndNavigate() {
        int version = PreferenceStore.getInstance().getVersion();
        // A stored version of 0 counts as first run, and StartGuideRunnable is posted after 2000
        // ms; any other value starts autoLogin.
        if (version == 0) {
            handler.postDelayed(new StartGuideRunnable(this), 2000);
        } else {
            autoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        if (updateManager != null) {
            updateManager.release();
            updateManager = null;
        }
        LoginDispatcher.getInstance().removeListener(this);
        EventDispatcher.getInstance().unregister(this);
        if (splashView != null) {
            splashView.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent response) {
        // Events that arrive after finish() are dropped.
        if (isFinishing()) {
            return;
        }
        switch (response.requestId) {
            case 5001:
                handleLoginResult(response);
                break;
            default:
                break;
        }
    }

    private void handleLoginResult(EventDispatcher.ResponseEvent response) {
        // extraInfo and extraObject carry the subType and reason packed by onProgress. Subtype 1,
        // or any reason that ProtoInterface.canRelogin accepts, counts as success.
        int subtype = (Integer) response.extraInfo;
        int reason = (Integer) response.extraObject;
        if (subtype == 1 || ProtoInterface.canRelogin(reason)) {
            //登录成功才回调到主界面
            AppConfig.fetchAppDisplayConf(new StartMainCallback(this));
        } else {
            ActivityUtil.startActivityWithFlags(this, new Intent(this, AccountLoginActivity.class));
            finish();
        }
    }

    private void autoLogin() {
        AccountDbHelper dbHelper = AccountDbHelper.getInstance(getApplicationContext());
        GTAccount account = dbHelper.queryLatest();
        // With no stored account, or one with an empty password, StartLoginRunnable is posted
        // after the same 2000 ms delay.
        if (account == null || TextUtils.isEmpty(account.password)) {
            handler.postDelayed(new StartLoginRunnable(this), 2000);
        } else {
            int login_type = account.loginType;
            // A stored loginType of 0 is sent as 1.
            if (account.loginType == 0) {
                login_type = 1;
            }
            Logger.info(TAG, "prepare login " + account.toString());
            SessionController.loginWithMessage(null, null, login_type,
                    account.number, account.password);
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onProgress(int subType, int reason) {
        // Records on the application the time of the latest login progress before passing it on as
        // an event.
        HSingApplication.getInstance().timestamp = System.currentTimeMillis();
        Logger.info(TAG, "onLoginEvent:sub_type=" + subType + ",reason=" + reason);
        EventDispatcher.ResponseEvent response = new EventDispatcher.ResponseEvent(5001);
        response.extraInfo = subType;
        response.extraObject = reason;
        EventDispatcher.getInstance().post(response);
    }
}
