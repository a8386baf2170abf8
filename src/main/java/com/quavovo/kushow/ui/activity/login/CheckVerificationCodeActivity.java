/*
 * Screen where a user enters the SMS code sent to a phone number received through the intent, and
 * is then registered and logged in. Opening the screen requests a code and starts a 60-second
 * countdown that keeps the resend button disabled. Pressing login sends the code check;
 * CheckCodeResponseHandler calls registerUser on success, and RegisterResponseHandler stores uid
 * and registered and calls startLogin. The login result arrives in onProgress and is passed
 * through CheckCodeHandler to open SetBriefInfoActivity. The countdown fields and the resend
 * button are shared with CountdownTimerTask and CountdownRunnable.
 */
package com.quavovo.kushow.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.activity.SetBriefInfoActivity;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.SecureSocketFactory;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CheckVerificationCodeActivity extends BasicActivity implements TextWatcher, View.OnClickListener,
        ProgressListener {

    private static final byte REGISTER_SUCCESS = 1;

    private static final byte CHECK_CODE_SUCCESS = 2;

    private EditText codeInput;
    private Button deleteCodeButton;
    private Button loginButton;
    private int codeLength;
    /**
     * Phone number and password taken from the intent extras; both are sent with the requests here
     * and forwarded to SetBriefInfoActivity.
     */
    String phoneNumberEncode;
    String password;

    /**
     * registered and uid are written by RegisterResponseHandler; once registered is true, the
     * login button skips the code check and only retries the login.
     */
    boolean registered;
    int uid;

    /**
     * One Timer serves every countdown; it is cancelled in onDestroy, after which it can no longer
     * schedule tasks.
     */
    private Timer timer = new Timer();
    /**
     * Seconds still shown on the resend button; CountdownRunnable reads and decrements it on the
     * UI thread.
     */
    int countdownSeconds = 60;
    TimerTask countdownTask;
    private CheckCodeHandler handler;
    Button sendCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_verification_code);

        TitleBarHelper.setup(getToolbar(), this, R.string.check_verification_code, backClickListener);

        phoneNumberEncode = getIntent().getStringExtra("phone_number_encode");
        password = getIntent().getStringExtra("password");

        handler = new CheckCodeHandler(this);

        initViews();

        // A code is requested as soon as the screen opens, so the user does not have to press
        // resend first.
        resendCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and timer and dropping queued messages stops countdown ticks and
        // login results from reaching the views after the activity is gone.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.activity_bind_phone_activation_code_et);
        deleteCodeButton = (Button) findViewById(R.id.activity_bind_phone_btn_delete_activation_code);
        sendCodeButton = (Button) findViewById(R.id.activity_bind_phone_send_atcode_btn);
        loginButton = (Button) findViewById(R.id.activity_bind_phone_btn_login);

        codeInput.addTextChangedListener(this);

        deleteCodeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        requestInputFocus(codeInput);
    }

    private void resendCode() {
        requestVerificationCode();
        // The button stays disabled until CountdownRunnable re-enables it when the countdown runs
        // out.
        sendCodeButton.setEnabled(false);

        startCountdown();
    }

    private void startCountdown() {
        countdownSeconds = 60;
        countdownTask = new CountdownTimerTask();
        // Runs at once, then every 1000 ms: ticks show 60 down to 0, and the next tick, about 61
        // seconds after the start, ends the countdown.
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_bind_phone_btn_login:
                // After a registration succeeded but its login did not finish, pressing again only
                // repeats the login instead of checking the code a second time.
                if (registered) {
                    startLogin(1, phoneNumberEncode, password);
                } else {
                    verifyCode();
                }
                break;

            case R.id.activity_bind_phone_btn_delete_activation_code:
                codeInput.setText("");
                codeInput.requestFocus();
                break;

            case R.id.activity_bind_phone_send_atcode_btn:
                //重新发送验证码
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToast.showResource(this, R.string.net_is_invalid_tip);
                } else {
                    resendCode();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The trimmed length is used, so input of only spaces counts as empty: "  " hides the
        // delete button and disables login.
        codeLength = s.toString().trim().length();
        if (codeLength > 0) {
            deleteCodeButton.setVisibility(View.VISIBLE);
            loginButton.setEnabled(true);
        } else {
            deleteCodeButton.setVisibility(View.INVISIBLE);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void goToSetBriefInfo() {
        Intent intent = new Intent(this, SetBriefInfoActivity.class);
        intent.putExtra("want_to", 2);
        intent.putExtra("phone_number_encode", phoneNumberEncode);
        intent.putExtra("password", password);
        intent.putExtra("uid", uid);
        startActivity(intent);
        finish();
    }

    /**
     * Called by CheckCodeResponseHandler once the code is accepted. Besides the phone number and
     * password, it sends fixed values for nickname, sex, birthday, zone and kind.
     */
    final void registerUser() {
        RequestParams params = new RequestParams();
        params.put("action", "RegisterUserByMobile");
        params.put("mobile", phoneNumberEncode);
        params.put("passwd", password);
        params.put("nick", "");
        params.put("sex", 1);
        params.put("birthday", "1995-1-1");
        params.put("zone", 1);
        params.put("kind", "1");

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        // Unlike the other clients here, this one is built with ports 80 and 443 and uses the
        // socket factory from SecureSocketFactory.
        AsyncHttpClient httpClient = new AsyncHttpClient(true, 80, 443);
        httpClient.setSSLSocketFactory(SecureSocketFactory.create(this));
        httpClient.setCookieStore(cookieStore);
        httpClient.get(ApiUrls.indexUrl, params, new RegisterResponseHandler(this, cookieStore));
    }

    private void verifyCode() {
        String code = codeInput.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumberEncode);
        params.put("code", code);
        params.put("action", "CheckMsgCode");
        // type is 1 when ApiUrls.featureFlag is set and 0 otherwise.
        params.put("type", ApiUrls.featureFlag ? 1 : 0);

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setCookieStore(cookieStore);
        httpClient.get(ApiUrls.indexUrl, params, new CheckCodeResponseHandler(this));
    }

    private void requestVerificationCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumberEncode);
        params.put("action", "SendMsgCode");

        // HTTP Network request
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The 60 000 ms timeout is the same length as the resend countdown.
        httpClient.setTimeout(60 * 1000);
        httpClient.setCookieStore(cookieStore);
        httpClient.get(ApiUrls.indexUrl, params, new SendCodeResponseHandler(this));
    }

    final void startLogin(int loginType, String phone, String password) {
        SessionController.login(this, "", this, loginType, phone, password);
    }

    @Override
    public void onProgress(int resultCode, int resultArg) {
        LoginDispatcher.getInstance().removeListener(this);

        // The result is posted to CheckCodeHandler rather than handled here, so the views are
        // touched on the thread that created the handler and only while the activity is not
        // finishing.
        if (handler != null) {
            // Any earlier result still queued is dropped, so only the latest one is handled.
            handler.removeMessages(REGISTER_SUCCESS);
            handler.sendMessage(handler.obtainMessage(REGISTER_SUCCESS, resultCode, resultArg));
        }
    }

    class CountdownTimerTask extends TimerTask {

        /**
         * Gives CountdownRunnable access to the activity's countdown fields and resend button.
         */
        final CheckVerificationCodeActivity activity = CheckVerificationCodeActivity.this;

        @Override
        public void run() {
            // run is called on the Timer's own thread, so the button update is posted to the UI
            // thread.
            runOnUiThread(new CountdownRunnable(this));
        }
    }

    private void onRegisterSucceeded() {
        LoadingDialog.dismiss();
        goToSetBriefInfo();
    }

    private void showErrorMessage(int resId) {
        LoadingDialog.dismiss();
        MessageToast.showLocalized(this, resId);
    }

    private static class CheckCodeHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a destroyed activity in memory;
         * messages are ignored once the activity is gone or finishing.
         */
        WeakReference<CheckVerificationCodeActivity> activityRef;

        CheckCodeHandler(CheckVerificationCodeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckVerificationCodeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case CHECK_CODE_SUCCESS:
                        break;

                    case REGISTER_SUCCESS:
                        // arg1 carries the login resultCode: 1 opens SetBriefInfoActivity, 0 shows
                        // arg2 as a string resource, and any other value is ignored.
                        if (msg.arg1 == 1) {
                            activity.onRegisterSucceeded();
                        }  else if (msg.arg1 == 0) {
                            activity.showErrorMessage(msg.arg2);
                        }
                        break;
                }
            }
        }
    }
}
