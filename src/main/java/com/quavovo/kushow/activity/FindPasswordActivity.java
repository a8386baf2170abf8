/*
 * Resets a password in steps on one screen: an SMS code request, a code check, a reset that posts
 * the new password, and then a login. Helper listeners, handlers and CountdownTask get this
 * activity and read or write its fields directly. sendRequest fills mobileNumber, which
 * updatePassword sends again, so a reset must follow a code request on the same screen. One Timer
 * ticks the resend countdown each second. The login outcome comes back through onProgress and is
 * handed to LoginHandler on the UI thread.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.manager.CountryManager;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Resets a forgotten password by SMS: pick a country, request a code for the number, then submit
 * the code with a new password. After the reset the account logs in with the new password.
 */
public class FindPasswordActivity extends BasicActivity implements View.OnClickListener, ProgressListener {
    /** 国家编号, e.g. "+886"; numbers are sent as "<countryCode>-<digits>" **/
    String countryCode = "+886";
    /**
     * Shows the code through the R.string.country_code_s format; countryCode holds the raw value
     * that is sent.
     */
    TextView countryCodeText;
    private TextView countryNameText;
    private RelativeLayout countryLayout;
    EditText phoneEditText, verifyCodeEditText, passwordEditText;
    Button deletePhoneButton, deleteCodeButton, eyeButton, sendCodeButton, okButton;
    /** Lengths of the phone, password and code input; the ok button needs all three **/
    int phoneLength, passwordLength, codeLength;
    /**
     * Full number as last built by sendRequest, e.g. "+886-912345678"; updatePassword sends it
     * again.
     */
    String mobileNumber;
    /** SHA-1 of the new password, as sent to the server and used to log in **/
    String newPassword;
    /** Set once the reset succeeded: the ok button then only logs in again **/
    boolean passwordReset = false;
    /** Seconds left before another code can be requested **/
    int countdownSeconds = 60;
    /**
     * The latest scheduled countdown; it is the one onDestroy cancels.
     */
    CountdownTask countdownTask;
    /**
     * One Timer serves the whole life of the screen. Each code request schedules a new
     * CountdownTask on it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /** True while the countdown runs, so the send button stays disabled **/
    boolean countdownRunning = false;
    /**
     * Cleared in onDestroy, so onProgress posts nothing once the screen is gone.
     */
    private LoginHandler loginHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        TitleBarHelper.setup(getToolbar(), this, R.string.find_password, backClickListener);
        // Created on the UI thread, so its messages are handled there even when onProgress is
        // called from elsewhere.
        loginHandler = new LoginHandler(this);
        findViews();
        initCountry();
        countryLayout.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new PhoneInputWatcher(this));
        passwordEditText.addTextChangedListener(new PasswordInputWatcher(this));
        verifyCodeEditText.addTextChangedListener(new CodeInputWatcher(this));
        // These helpers receive this activity and act on its fields directly.
        deletePhoneButton.setOnClickListener(new ClearPhoneClickListener(this));
        deleteCodeButton.setOnClickListener(new ClearCodeClickListener(this));
        eyeButton.setOnClickListener(new TogglePasswordVisibilityListener(this));
        sendCodeButton.setOnClickListener(new SendCodeClickListener(this));
        okButton.setOnClickListener(new SubmitPasswordClickListener(this));
    }

    private void findViews() {
        countryLayout = (RelativeLayout) findViewById(R.id.country_and_area_rlayout);
        countryNameText = (TextView) findViewById(R.id.country_name_tv);
        countryCodeText = (TextView) findViewById(R.id.country_code_tv);
        phoneEditText = (EditText) findViewById(R.id.activity_account_login_phone_number);
        verifyCodeEditText = (EditText) findViewById(R.id.activity_verify_code_et);
        passwordEditText = (EditText) findViewById(R.id.activity_account_login_password);
        deletePhoneButton = (Button) findViewById(R.id.activity_account_login_btn_delete_phone_number);
        deleteCodeButton = (Button) findViewById(R.id.activity_phone_btn_delete_activation_code);
        eyeButton = (Button) findViewById(R.id.activity_account_login_btn_eye);
        sendCodeButton = (Button) findViewById(R.id.activity_phone_send_atcode_btn);
        okButton = (Button) findViewById(R.id.activity_bind_phone_btn_login);
        // Starting state before any input: both clear buttons are hidden, and the send and ok
        // buttons are disabled.
        deletePhoneButton.setVisibility(View.GONE);
        deleteCodeButton.setVisibility(View.GONE);
        sendCodeButton.setEnabled(false);
        okButton.setEnabled(false);
    }

    /**
     * Prefills the country and the number from the latest stored account, as the login screen does.
     */
    private void initCountry() {
        GTAccount account = AccountDbHelper.getInstance(getApplicationContext()).queryLatest();
        // With no stored account, or one stored with country code 0, the code text is emptied and
        // a hint shown; countryCode keeps its default "+886".
        if (account == null || account.countryCode == 0) {
            countryCodeText.setText("");
            countryNameText.setText("");
            countryCodeText.setHint(getString(R.string.no_select_country));
            return;
        }
        // Stored codes are numbers without the plus sign, e.g. 886 becomes "+886".
        countryCode = "+" + account.countryCode;
        countryNameText.setText(CountryManager.getInstance().getCountryNameByPhoneCode(countryCode));
        countryCodeText.setText(String.format(getString(R.string.country_code_s), countryCode));
    }

    /** 选择国家 **/
    @Override
    public void onClick(View v) {
        // Request code 17 is the one matched in onActivityResult.
        Intent intent = new Intent(this, SelectCountryActivity.class);
        intent.setAction("action_get_country_code");
        startActivityForResult(intent, 17);
    }

    /**
     * true sends an SMS code to the number and starts the countdown; false checks the typed code,
     * and a right code goes on to updatePassword.
     */
    final void sendRequest(boolean sendCode) {
        // The number is built from the country code and the trimmed digits, e.g. "+886" and "
        // 912345678 " give "+886-912345678".
        mobileNumber = countryCode + "-" + phoneEditText.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("mobile", mobileNumber);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        // The code check goes with the cookies of the send request.
        client.setCookieStore(new PersistentCookieStore(this));
        if (sendCode) {
            params.put("action", "SendMsgCode");
            // The button is disabled before the request goes out. The countdown restarts at 60 and
            // ticks at once (delay 0), then every 1000 ms.
            sendCodeButton.setEnabled(false);
            countdownSeconds = 60;
            countdownTask = new CountdownTask(this);
            timer.schedule(countdownTask, 0, 1000);
            client.get(ApiUrls.indexUrl, params, new SendCodeHandler(this));
        } else {
            // updatePassword reads this field again, so the reset sends whatever the field holds
            // at that moment.
            params.put("code", verifyCodeEditText.getText().toString().trim());
            params.put("action", "CheckMsgCode");
            params.put("type", ApiUrls.featureFlag ? 1 : 0);
            client.get(ApiUrls.indexUrl, params, new VerifyCodeHandler(this));
        }
    }

    /** Sends the checked code with the new password **/
    final void updatePassword() {
        // Unlike the two GET requests in sendRequest, this step posts. It uses mobileNumber from
        // the last sendRequest, and newPassword must already hold the SHA-1 of the new password.
        RequestParams params = new RequestParams();
        params.put("mobile", mobileNumber);
        params.put("code", verifyCodeEditText.getText().toString().trim());
        params.put("passwd", newPassword);
        params.put("action", "ResetPasswordByMobile");
        AsyncHttpClient client = new AsyncHttpClient();
        // Uses the same persistent cookie store as the code requests.
        client.setCookieStore(new PersistentCookieStore(this));
        client.post(ApiUrls.indexUrl, params, new ResetPasswordHandler(this));
    }

    final void loginWithAccount(int type, String number, String password) {
        // This activity also goes in as the ProgressListener, so the login outcome comes back
        // through onProgress.
        SessionController.loginWithMessage(this, this, type, number, password);
    }

    @Override
    public void onProgress(int status, int errCode) {
        // The timestamp is recorded on every login outcome, whether it succeeded or not.
        HSingApplication.getInstance().timestamp = System.currentTimeMillis();
        // The listener is removed after the first outcome, so later ones do not arrive here.
        LoginDispatcher.getInstance().removeListener(this);
        if (loginHandler != null) {
            // Any pending outcome message is dropped so only the newest is handled. The status
            // rides in arg1 and errCode in arg2.
            loginHandler.removeMessages(1);
            loginHandler.sendMessage(loginHandler.obtainMessage(1, status, errCode));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the picker with request code 17 changes the country; a
        // cancelled pick keeps the old one.
        if (resultCode == RESULT_OK && requestCode == 17) {
            // The picker returns the code and the country name inside the bundle stored under
            // action_get_country_bundle.
            Bundle bundle = data.getBundleExtra("action_get_country_bundle");
            countryCode = bundle.getString("action_get_country_code");
            countryNameText.setText(bundle.getString("action_get_country_name"));
            countryCodeText.setText(String.format(getString(R.string.country_code_s), countryCode));
        }
    }

    @Override
    protected void onDestroy() {
        // This teardown keeps a late login outcome or a countdown tick from acting on a destroyed
        // screen.
        LoginDispatcher.getInstance().removeListener(this);
        LoadingDialog.dismiss();
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        timer.cancel();
        loginHandler = null;
        super.onDestroy();
    }

    /**
     * Runs on the timer thread; each tick is posted to the UI thread.
     */
    static class CountdownTask extends TimerTask {
        final FindPasswordActivity activity;

        CountdownTask(FindPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the timer thread, which only sets the flag. The view update goes to the UI
            // thread through CountdownTickRunnable, because views must not be touched from this
            // thread.
            activity.countdownRunning = true;
            activity.runOnUiThread(new CountdownTickRunnable(this));
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen in memory.
     */
    private static class LoginHandler extends Handler {
        final WeakReference<FindPasswordActivity> activityRef;

        LoginHandler(FindPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity activity = activityRef.get();
            // Messages for a closed screen are ignored, as is any what other than 1.
            if (activity == null || activity.isFinishing() || msg.what != 1) {
                return;
            }
            // Status 1 goes on to fetch the app display config with MainNavigationCallback; the
            // loading dialog is not dismissed on this path.
            if (msg.arg1 == 1) {
                com.quavovo.kushow.api.AppConfig.fetchAppDisplayConf(new MainNavigationCallback(activity));
            } else {
                // Any other status closes the loading dialog and shows errCode (arg2) as a
                // localized message.
                LoadingDialog.dismiss();
                MessageToast.showLocalized(activity, msg.arg2);
            }
        }
    }
}
