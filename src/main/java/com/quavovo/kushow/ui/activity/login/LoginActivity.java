/*
 * Entry screen offering three ways in: a registration flow launched through AccountKitHelper, a
 * phone login screen, and Facebook login. AccountKitHelper results come back through
 * onActivityResult to RegisterRedirectCallback. Facebook login goes through a FacebookSession
 * whose listener, ThirdPartyLoginListener, starts the app session. Login results arrive in
 * onProgress and are handled by LoginResultRunnable on the UI thread.
 */
package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.AccountLoginActivity;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.util.BitmapUtils;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.views.LoadingDialog;

public class LoginActivity extends BasicActivity implements View.OnClickListener,
        ProgressListener {

    private TextView registerText;
    private TextView phoneLoginText;
    private TextView facebookLoginText;
    private ImageView backgroundView;
    private CallbackManager callbackManager;
    private FacebookSession facebookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.dismiss();
        // Releases the full-screen background bitmap set in initViews.
        backgroundView.setImageBitmap(null);
        if (facebookHelper != null) {
            // facebookHelper exists only once the Facebook option has been pressed, so tracking is
            // stopped only if it was started.
            facebookHelper.getTracker().stopTracking();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving this screen with back also calls SessionController.forceQuit, after the activity
        // has handled the press.
        SessionController.forceQuit();
    }

    private void initViews() {
        int screenWidth = DisplayUtil.getScreenWidth(getApplicationContext());
        int screenHeight = DisplayUtil.getScreenHeight(getApplicationContext());
        // The background is decoded for the current screen width and height.
        Bitmap backgroundBitmap = BitmapUtils.decodeSampledBitmap(getResources(), R.drawable.login_bg,
                screenWidth, screenHeight);
        backgroundView = (ImageView) findViewById(R.id.activity_login_bg);
        backgroundView.setImageBitmap(backgroundBitmap);

        registerText = (TextView) findViewById(R.id.activity_login_register_tv);
        phoneLoginText = (TextView) findViewById(R.id.activity_login_phone_tv);
        facebookLoginText = (TextView) findViewById(R.id.activity_login_fb_tv);

        registerText.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        facebookLoginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_register_tv:
                AccountKitHelper.launchLogin(this);
                break;
            case R.id.activity_login_phone_tv:
                Intent phoneIntent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                startActivity(phoneIntent);
                break;

            case R.id.activity_login_fb_tv:
                // This dialog is dismissed in onActivityResult for any request code other than 99,
                // and again in onDestroy.
                LoadingDialog.show(this, R.string.loading, true);
                // The session is created and its tracker started only on the first press; later
                // presses reuse it and only call login again.
                if (facebookHelper == null) {
                    facebookHelper = new FacebookSession();
                    facebookHelper.getTracker().startTracking();
                    facebookHelper.setListener(new ThirdPartyLoginListener(this));
                }
                facebookHelper.login(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99: result of the AccountKitHelper login flow
        if (requestCode == 99) {
            AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new RegisterRedirectCallback(this));
        } else {
            // Any other request code goes to the Facebook CallbackManager, after the loading
            // dialog shown for the Facebook press is closed.
            LoadingDialog.dismiss();
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProgress(int resultCode, int resultArg) {
        LoginDispatcher dispatcher = LoginDispatcher.getInstance();
        dispatcher.removeListener(this);
        // runOnUiThread lets the result be handled on the UI thread whatever thread calls
        // onProgress.
        runOnUiThread(new LoginResultRunnable(this, resultCode, resultArg));
    }

}
