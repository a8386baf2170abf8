/*
 * Login screen for phone-and-password accounts, with Facebook and AccountKit alternatives. In
 * onCreate, a phone number and country code passed in the intent are filled in and turn on
 * typed-phone login; without them, the latest saved account is loaded from AccountDbHelper.
 * doLogin then picks the credentials. It uses either the typed number with a SHA-1 hash of the
 * URL-encoded password, or the saved account's number and password exactly as stored. It passes
 * them to SessionController with this activity as ProgressListener. onProgress removes this
 * activity from LoginDispatcher and posts the result to LoginHandler. LoginHandler then either
 * fetches the display config or shows the error code.
 */
package com.quavovo.kushow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.manager.CountryManager;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class AccountLoginActivity extends BasicActivity implements ProgressListener {

    /**
     * Latest saved account; doLogin reads the number and password from it whenever isPhoneLogin is
     * false, and fillPhoneNumber reads its country code.
     */
    private GTAccount savedAccount;
    /**
     * Nulled in onDestroy; onProgress checks for null, so a result arriving after destruction is
     * dropped.
     */
    private LoginHandler loginHandler;

    FacebookSession facebookSession;
    private CallbackManager callbackManager;

    TextView countryCodeTv;
    private TextView countryNameTv;

    EditText phoneEdit;
    EditText passwordEdit;
    Button deletePhoneBtn;
    Button eyeButton;
    Button loginBtn;
    private TextView signUp;
    private TextView forgetPasswordTv;
    private LinearLayout facebookLayout;
    private RelativeLayout countryLayout;
    private String countryName;

    /**
     * Input lengths kept for the login-button rule; fillSavedAccount enables the button only when
     * both are above zero.
     */
    int phoneLength;
    int passwordLength;
    int countryIndex;
    /**
     * Used as the phone prefix by fillPhoneNumber when the saved account's country code is 0;
     * replaced by the intent's phone_code or a country picked in onActivityResult.
     */
    private String countryCode = "+886";

    /**
     * true makes doLogin use the typed phone and password; false makes it send the saved account's
     * stored credentials. Within these methods it becomes true only when a phone arrives in the
     * intent.
     */
    boolean isPhoneLogin = false;
    /** 1: sign up, 2: find password, after the phone check **/
    int flowType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHandler = new LoginHandler(this);
        setContentView(R.layout.activity_account_login);
        TitleBarHelper.setup(getToolbar(), this, R.string.login, backClickListener);
        findViews();
        String phone = getIntent().getStringExtra("phone_num");
        String countryCode = getIntent().getStringExtra("phone_code");
        if (phone != null) {
            // phone_code is taken as given; a Java switch on a null String throws, so it has to
            // accompany phone_num.
            this.countryCode = countryCode;
            countryCodeTv.setText(String.format(getString(R.string.country_code_s), this.countryCode));
            // The code maps to a fixed position only to pick the country label, e.g. "+852" gives
            // 3 and so R.string.HK. A code not listed leaves index at -1, and the name label stays
            // unchanged.
            int index = -1;
            switch (countryCode) {
                case "+886":
                    index = 2;
                    break;
                case "+86":
                    index = 0;
                    break;
                case "+853":
                    index = 1;
                    break;
                case "+852":
                    index = 3;
                    break;
                case "+60":
                    index = 4;
                    break;
                case "+65":
                    index = 5;
                    break;
            }
            switch (index) {
                case 0:
                    countryNameTv.setText(R.string.CN);
                    break;
                case 1:
                    countryNameTv.setText(R.string.MO);
                    break;
                case 2:
                    countryNameTv.setText(R.string.TW);
                    break;
                case 3:
                    countryNameTv.setText(R.string.HK);
                    break;
                case 4:
                    countryNameTv.setText(R.string.MY);
                    break;
                case 5:
                    countryNameTv.setText(R.string.SG);
                    break;
            }
            // The button is enabled at once, before any password is typed.
            isPhoneLogin = true;
            phoneEdit.setText(phone);
            phoneLength = phoneEdit.length();
            loginBtn.setEnabled(true);

        } else {
            fillSavedAccount();
        }
        // Listeners are attached after the fields are filled, so the setText calls above don't
        // fire the text watchers.
        bindListeners();
        StatsReporter.startBackgroundTask();
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the forced-logout toast reappears each time the screen comes
        // back while the intent still carries kicked=true.
        showKickedPrompt();
    }

    private void showKickedPrompt() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isKicked = intent.getBooleanExtra("kicked", false);
            if (isKicked) {
                MessageToast.showResource(this, R.string.forced_logout_prompt);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Every item, known or not, is reported as handled.
        return true;
    }

    /**
     * 读取已保存的帐号并填入输入框
     */
    private void fillSavedAccount() {
        // Fills only the phone and country fields; the password box is always emptied, and the
        // login button starts disabled because passwordLength is 0.
        savedAccount = AccountDbHelper.getInstance(getApplicationContext()).queryLatest();//获取默认帐号

        if (savedAccount != null) {

            Logger.infoIfNotNull("AccountLoginActivity","try to login " + savedAccount.toString());
            String number = savedAccount.number;
            String c = "+" + savedAccount.countryCode;
            // A null number, or one not starting with "+", is treated as an email account: nothing
            // is filled, only focus is cleared, and isPhoneLogin keeps its value.
            boolean isEmail = (number == null || !number.startsWith("+"));
            String phone = null;
            if (!isEmail) {
                // Dashed values here start with "+", e.g. "+886-912345678" splits into "+886" and
                // "912345678"; the second piece goes into the box and the country labels come from
                // the account's code.
                if (savedAccount.number.contains("-")) {
                    String[] split = savedAccount.number.split("-");
                    phoneEdit.setText(split[1]);
                    fillCountryFromAccount(savedAccount);
                }else {
                    // Undashed values are "+<code><number>" (maybe with "%2b"); they are decoded
                    // and the code prefix is removed by fillPhoneNumber.
                    phone = normalizePhone(savedAccount.number);
                    fillPhoneNumber(phone);
                }
                passwordEdit.setText("");
                isPhoneLogin = false;
                phoneLength = phoneEdit.getText().toString().length();
                passwordLength = passwordEdit.getText().toString().length();
                if (phoneLength > 0) {
                    deletePhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneBtn.setVisibility(View.GONE);
                }

                // After the clear above, passwordLength is always 0 here, so this always takes the
                // disabling branch.
                if (phoneLength > 0 && passwordLength > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }

                if (phoneEdit.isFocused()) {
                    phoneEdit.clearFocus();
                }
            } else {
                if (passwordEdit.isFocused()) {
                    passwordEdit.clearFocus();
                }
            }
        } else {
            if (passwordEdit.isFocused()) {
                passwordEdit.clearFocus();
            }
            // Without a saved account the country labels are emptied and a hint asks the user to
            // pick one.
            countryCodeTv.setText("");
            countryNameTv.setText("");
            countryCodeTv.setHint(getString(R.string.no_select_country));
        }
    }

    private void findViews() {
        countryLayout = (RelativeLayout) findViewById(R.id.country_and_area_rlayout);
        countryNameTv = (TextView) findViewById(R.id.country_name_tv);
        countryCodeTv = (TextView) findViewById(R.id.country_code_tv);
        phoneEdit = (EditText) findViewById(R.id.activity_account_login_phone_number);
        passwordEdit = (EditText) findViewById(R.id.activity_account_login_password);
        deletePhoneBtn = (Button) findViewById(R.id.activity_account_login_btn_delete_phone_number);
        eyeButton = (Button) findViewById(R.id.activity_account_login_btn_eye);
        loginBtn = (Button) findViewById(R.id.activity_account_login_btn_login);
        signUp = (TextView) findViewById(R.id.activity_account_login_register_tv);
        forgetPasswordTv = (TextView) findViewById(R.id.activity_account_login_forget_password_tv);
        facebookLayout = (LinearLayout) findViewById(R.id.fb_btn);
    }

    private void bindListeners() {
        countryLayout.setOnClickListener(new LoginCountryPickListener(this));
        loginBtn.setOnClickListener(new LoginClickListener(this));
        signUp.setOnClickListener(new RegisterModeClickListener(this));

        forgetPasswordTv.setOnClickListener(new FindPasswordModeClickListener(this));
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

        deletePhoneBtn.setOnClickListener(new ClearInputClickListener(this));
        eyeButton.setOnClickListener(new PasswordVisibilityClickListener(this));
        facebookLayout.setOnClickListener(new ThirdPartyLoginClickListener(this));
        countryCodeTv.addTextChangedListener(new CountryCodeTextWatcher(this));
    }

    private void fillPhoneNumber(String bindMobile) {
        if (!TextUtils.isEmpty(bindMobile)) {
            // Prefix length comes from "+" plus the saved country code when that code is non-zero,
            // otherwise from the countryCode field. Code 852 and "+85291234567" leave "91234567".
            String substring = bindMobile.substring((savedAccount.countryCode != 0 ? "+" + savedAccount.countryCode : countryCode).length());
            phoneEdit.setText(substring);
        }
    }

    /**
     * Same decoding as the binding screen: only a leading "%2b" triggers it, and then every "%2b"
     * becomes "+".
     */
    private String normalizePhone(String phone) {
        if (phone.startsWith("%2b")) {
            phone = phone.replace("%2b", "+");
        }
        return phone;
    }


    final void doLogin() {
        if (!NetworkUtils.isNetworkConnected()) {
            MessageToast.showResource(this, R.string.net_is_invalid_tip);
        } else {
            String number;
            String password;
            if (isPhoneLogin) {
                // Drops the first and last character of the country label's text and joins the
                // rest to the trimmed phone with a dash. If the middle of the label is "+886" and
                // the phone is "912345678", the number is "+886-912345678".
                String phoneCode = countryCodeTv.getText().toString();
                number = phoneCode.substring(1, phoneCode.length() - 1) + "-" + phoneEdit.getText().toString().trim();
                // UTF-8 is a charset every Java platform supports, so the catch below, which
                // returns without logging in, isn't expected to run.
                try {
                    // The same form as sign-up and reset hash: the URL-encoded password.
                    password = Encryptor.digest(URLEncoder.encode(passwordEdit.getText().toString().trim(), "UTF-8"), "SHA-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                String phoneCode = "+" + savedAccount.countryCode;
                // Saved credentials are sent as stored, without hashing again.
                number = savedAccount.number;
                password = savedAccount.password;
            }
            // This activity serves as both context and ProgressListener; the outcome comes back
            // through onProgress.
            SessionController.loginWithMessage(this, this, 1, number, password);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only touches no child view consumed reach here; on press-down the soft keyboard is
        // hidden, and the event still goes to super.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Success continues by fetching the display config; AccountLoginSuccessCallback carries on
     * from there.
     */
    private void onLoggedIn() {
        AppConfig.fetchAppDisplayConf(new AccountLoginSuccessCallback(this));
    }

    /**
     * The server's error code goes straight to MessageToast.showLocalized after the loading dialog
     * is closed.
     */
    private void showLoginError(int errorCode) {
        LoadingDialog.dismiss();
        MessageToast.showLocalized(this, errorCode);

    }

    /**
     * Records the response time, stops listening and defers all UI work to loginHandler, which
     * runs on the main looper it was created on.
     */
    @Override
    public void onProgress(int subType, int reason) {
        HSingApplication.getInstance().timestamp = System.currentTimeMillis();
        Logger.info("AccountLoginActivity", "login res: sub_type=" + subType + ",reason=" + reason);
        LoginDispatcher.getInstance().removeListener(this);

        if (loginHandler != null) {
            // Any still-queued result is removed first, so only the latest one is handled. subType
            // travels in arg1 and reason in arg2.
            loginHandler.removeMessages(1);
            loginHandler.sendMessage(loginHandler.obtainMessage(1, subType, reason));
        }
    }

    @Override
    protected void onDestroy() {
        LoginDispatcher.getInstance().removeListener(this);
        LoadingDialog.dismiss();
        // Clearing the weak reference makes any message still queued find no activity and return
        // without touching views.
        if (loginHandler != null && loginHandler.activityRef != null) {
            loginHandler.activityRef.clear();
        }

        loginHandler = null;
        super.onDestroy();
        // The tracker is stopped only when a Facebook session exists.
        if (facebookSession != null) {
            facebookSession.getTracker().stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 goes to AccountKitHelper with LoginVerifyCallback. Any other code closes the
        // dialog, is passed to callbackManager, and is also checked for the country picker.
        if (requestCode == 99) {
            // 手机号登录结果
            AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new LoginVerifyCallback(this));
        } else {
            LoadingDialog.dismiss();
            //Facebook登录结果
            callbackManager.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // A successful pick returns a bundle whose name and code update both labels
                    // and the countryCode field. Setting the code label also fires
                    // CountryCodeTextWatcher.
                    case 17:  //选择国家结果
                        Bundle countryBundle = data.getBundleExtra("action_get_country_bundle");
                        countryName = countryBundle.getString("action_get_country_name");
                        countryCode = countryBundle.getString("action_get_country_code");
                        countryNameTv.setText(countryName);
                        countryCodeTv.setText(String.format(getString(R.string.country_code_s), countryCode));
                        break;
                }
            }

        }
    }

    /**
     * Builds "+<code>" from the account, e.g. 60 gives "+60". Both labels change only when
     * CountryManager has a non-empty name for that code; otherwise they keep their current text.
     */
    public void fillCountryFromAccount(GTAccount account) {
        if (account != null) {
            String countryCode = "+" +account.countryCode;
            String countryName = CountryManager.getInstance().getCountryName(countryCode);
            if (!TextUtils.isEmpty(countryName)) {
                countryNameTv.setText(countryName);
                countryCodeTv.setText(String.format(getString(R.string.country_code_s), "+" +account.countryCode));
            }
        }
    }


    /**
     * Holds the activity only through a weak reference, so a pending message doesn't keep a
     * destroyed activity reachable.
     */
    private static class LoginHandler extends Handler {
        WeakReference<AccountLoginActivity> activityRef;

        LoginHandler(AccountLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountLoginActivity activity = activityRef.get();
            // Results for an activity that is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // arg1 1 means success and 0 means failure with arg2 as the error code; any
                    // other arg1 is ignored.
                    if (msg.arg1 == 1) {
                        activity.onLoggedIn();
                    } else if (msg.arg1 == 0) {
                        activity.showLoginError(msg.arg2);
                    }
                    break;
                }
                // onProgress only ever posts what 1, so any other message code throws.
                default:
                {
                    throw new RuntimeException("eeee");
                }
            }
        }
    }
}
