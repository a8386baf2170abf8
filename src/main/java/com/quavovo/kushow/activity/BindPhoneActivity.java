/*
 * Lets a signed-in user bind a phone number to the account: the user picks or inherits a country
 * code, requests an SMS code, and the number, code and password then go to the server. onCreate
 * builds the views, prefills the country, then attaches listener and watcher objects that each
 * hold this activity and reach its package-visible fields and methods. sendMsgCode composes
 * mMobileNumber as countryCode + "-" + the typed number, and within this class it is the only
 * place that sets it, so checkMobileExist, checkMsgCode and bindMobile all send the value built at
 * the last send. One shared Timer drives the one-second resend countdown and is cancelled in
 * onDestroy.
 */
package com.quavovo.kushow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.manager.CountryManager;
import com.quavovo.kushow.http.RequestSender;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BasicActivity {
    /**
     * Dialing prefix with its leading plus, put in front of the number when sendMsgCode builds
     * mMobileNumber; initCountry and the country picker result may replace it.
     */
    String countryCode = "+886";
    /**
     * 国家选择
     */
    private RelativeLayout mCountryAndAreaRlayout;
    /**
     * 国家的名称
     */
    private TextView mCountryNameTextView;
    /**
     * 国家的编码
     */
    TextView mCountryCodeTextView;
    private LinearLayout mSendVerifyCodeLayout;
    private View mSendVerifyCodeLine;
    EditText mMobile, mMsgCodeET;
    EditText mPwET;
    Button mEyeBtn, mDeleteEtBtn, mDeleteCodeBtn, mSendMsgCode;
    Button mLoginBtn;

    String mMobileNumber, mPwString;

    int mPhoneLength, mPasswordLength, mCodeLength;

    /**
     * Seconds left before a new code may be requested; sendMsgCode resets it to 60 before each
     * countdown starts.
     */
    int mCodeTimeRemind = 60;

    /**
     * Task of the countdown now running, kept so onDestroy can cancel it; a new one is created for
     * every send because a TimerTask cannot be scheduled twice.
     */
    TimerTask mCountdownTask;
    /**
     * One Timer serves every countdown; once onDestroy cancels it, it can no longer schedule
     * anything.
     */
    private Timer mTimer = new Timer();
    /**
     * Set to true from the timer thread on every tick, starting with the first.
     */
    boolean mCountdown = false;
    private GTAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        TitleBarHelper.setup(getToolbar(), this, R.string.bind_phone, backClickListener);
        findView();
        initCountry();
        setListener();
    }

    /**
     * Prefills the country from the most recently stored account. No account, or a stored code of
     * 0, leaves both fields empty with a prompt hint. A stored code also replaces the countryCode
     * field, so requests use the country that is shown.
     */
    private void initCountry() {
        //缓存预留登录
        account = AccountDbHelper.getInstance(getApplicationContext()).queryLatest();
        if (account != null) {
            if (account.countryCode == 0) {
                mCountryCodeTextView.setText("");
                mCountryNameTextView.setText("");
                mCountryCodeTextView.setHint(getString(R.string.no_select_country));
            } else {
                // A stored code of 886 becomes "+886", the same form the default countryCode uses,
                // and that string is also the key for the country name lookup.
                String code = "+" + account.countryCode;
                this.countryCode = code;
                String countryName = CountryManager.getInstance().getCountryNameByPhoneCode(code);
                int countryCode = account.countryCode;
                mCountryCodeTextView.setText(String.format(getString(R.string.country_code_s), code));
                mCountryNameTextView.setText(countryName);
            }
        } else {
            mCountryCodeTextView.setText("");
            mCountryNameTextView.setText("");
            mCountryCodeTextView.setHint(getString(R.string.no_select_country));
        }
    }

    /**
     * Looks up the views, makes the send-code row and its divider visible, swaps in the
     * registration password hint and puts focus on the phone field.
     */
    private void findView() {
        mCountryAndAreaRlayout = (RelativeLayout) findViewById(R.id.country_and_area_rlayout);
        mCountryNameTextView = (TextView) findViewById(R.id.country_name_tv);
        mCountryCodeTextView = (TextView) findViewById(R.id.country_code_tv);
        mSendVerifyCodeLine = findViewById(R.id.send_verify_code_line);
        mSendVerifyCodeLine.setVisibility(View.VISIBLE);
        mSendVerifyCodeLayout = (LinearLayout) findViewById(R.id.send_verify_code_layout);
        mSendVerifyCodeLayout.setVisibility(View.VISIBLE);
        mMobile = (EditText) findViewById(R.id.activity_account_login_phone_number);
        mPwET = (EditText) findViewById(R.id.activity_account_login_password);
        mPwET.setHint(R.string.register_password_et_hint);
        mMsgCodeET = (EditText) findViewById(R.id.activity_verify_code_et);
        mDeleteEtBtn = (Button) findViewById(R.id.activity_account_login_btn_delete_phone_number);
        mEyeBtn = (Button) findViewById(R.id.activity_account_login_btn_eye);
        mDeleteCodeBtn = (Button) findViewById(R.id.activity_phone_btn_delete_activation_code);
        mSendMsgCode = (Button) findViewById(R.id.activity_phone_send_atcode_btn);
        mLoginBtn = (Button) findViewById(R.id.activity_bind_phone_btn_login);
        requestInputFocus(mMobile);
    }

    private void setListener() {
        mCountryAndAreaRlayout.setOnClickListener(new BindCountryPickListener(this));
        mLoginBtn.setOnClickListener(new BindClickListener(this));
        mMobile.addTextChangedListener(new PhoneNumberWatcher(this));
        mPwET.addTextChangedListener(new PasswordWatcher(this));
        mMsgCodeET.addTextChangedListener(new VerifyCodeWatcher(this));
        mDeleteEtBtn.setOnClickListener(new ClearInputListener(this));
        mEyeBtn.setOnClickListener(new BindPasswordVisibilityListener(this));
        mDeleteCodeBtn.setOnClickListener(new ClearCodeInputListener(this));
        mSendMsgCode.setOnClickListener(new SendCodeListener(this));
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach the activity, so a press on empty space hides
        // the keyboard; HIDE_NOT_ALWAYS leaves it open if it was forced visible.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity goes away so no tick posts ResendCountdownTask
        // afterwards; cancelling the Timer also ends its background thread.
        if (mCountdownTask != null) {
            mCountdownTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Asks the server whether mMobileNumber is already registered; the next flag is not read here
     * and only travels along to CheckPhoneResponseHandler together with this activity.
     */
    final void checkMobileExist(boolean next) {
        RequestParams params = new RequestParams();
        params.put("mobile", mMobileNumber);
        params.put("action", "CheckMobileExist");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new CheckPhoneResponseHandler(this, next), 0);
    }

    /**
     * Verifies the typed SMS code against mMobileNumber with a GET. A new PersistentCookieStore
     * reads the same stored cookies as the one in sendMsgCode, so whatever cookie the send request
     * received goes back with this check.
     */
    final void checkMsgCode() {
        String code = mMsgCodeET.getText().toString().trim();
        // 获取cookie
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        RequestParams params = new RequestParams(); // 封装请求
        params.put("mobile", mMobileNumber);
        params.put("code", code);
        params.put("action", "CheckMsgCode");
        // type is 1 when ApiUrls.featureFlag is set, otherwise 0.
        params.put("type", ApiUrls.featureFlag ? 1 : 0);
        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.setCookieStore(myCookieStore);
        // 发送请求
        mClient.get(ApiUrls.indexUrl, params, new VerifyCodeResponseHandler(this));
    }

    /**
     * 发送验证码
     */
    private void sendMsgCode() {
        String mobileStr = mMobile.getText().toString().trim();
        // Builds the full number, e.g. countryCode "+886" and typed " 912345678 " give
        // "+886-912345678", and keeps it for the later check, verify and bind calls.
        mMobileNumber = countryCode + "-" + mobileStr;
        RequestParams params = new RequestParams();
        String url = ApiUrls.indexUrl;
        params.put("mobile", mMobileNumber);
        params.put("action", "SendMsgCode");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // Allows up to 60 seconds for the send request.
        client.setTimeout(60 * 1000);
        client.setCookieStore(myCookieStore);
        // The button is disabled and the countdown scheduled before the request goes out, so
        // another tap cannot send again while the countdown runs; with delay 0 and period 1000 ms
        // the first tick fires at once.
        mSendMsgCode.setEnabled(false);
        mCodeTimeRemind = 60;
        mCountdownTask = new CountdownTask();
        mTimer.schedule(mCountdownTask, 0, 1000);  //开始倒计时
        client.get(url, params, new SendCodeResponseHandler(this));
    }

    /**
     * Runs on the Timer's background thread, so the per-tick UI work is handed to runOnUiThread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            mCountdown = true;
            runOnUiThread(new ResendCountdownTask(BindPhoneActivity.this));
        }
    }

    final void startCountdown() {
        // sendMsgCode starts the countdown itself.
        sendMsgCode();
    }

    /**
     * Posts the bind request with uid and token from the application, mMobileNumber as built by
     * sendMsgCode, and mPwString, which this class does not write itself.
     */
    final void bindMobile() {
        RequestParams params = new RequestParams();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("bind_mobile", mMobileNumber);
        params.put("bind_passwd", mPwString);
        params.put("action", "bindMobile");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new BindMobileResponseHandler(this), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 17 is handled; any other result leaves the country as
        // it was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 17:
                        Bundle bundle = data
                                .getBundleExtra("action_get_country_bundle");
                        String countryName = bundle
                                .getString("action_get_country_name");
                        // The picker's code string replaces countryCode as it is, so the next
                        // sendMsgCode puts it in front of the number.
                        countryCode = bundle
                                .getString("action_get_country_code");
                        mCountryNameTextView.setText(countryName);
                        mCountryCodeTextView.setText(String.format(
                                getString(R.string.country_code_s), countryCode));
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

}
