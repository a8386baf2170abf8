/*
 * Lets a user register with a phone number and password. The country code comes from the most
 * recently stored account or from a country-picker result under request code 17. Clicks and text
 * changes go to listener objects built with this activity. checkMobileExist sends a
 * CheckMobileExist POST with the current mobile field, and its response goes to
 * RegisterPhoneCheckHandler. showVerificationDialog shows a reusable confirm dialog naming the
 * typed number, with OK routed to ToCheckCodeDialogListener.
 */
package com.quavovo.kushow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.R;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.manager.CountryManager;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * Fields without private are reachable from other classes in this package, such as the listener
 * objects set up in setListeners.
 */
public class RegisterActivity extends BasicActivity {

    /** 输入框 **/
    EditText phoneNumberEdit, passwordEditText;
    /** 清空、登录、显示密码按钮 **/
    Button deleteNumberButton, submitButton, passwordVisibilityButton;
    /** 国家编号**/
    TextView countryCodeText;
    /** 国家名字 **/
    private TextView countryNameText;
    String verifyCode;
    /** 移动电话号码 **/
    String mobile;
    /** SHA-1 of the typed password, handed on with the number **/
    String password;
    int phoneLength, passwordLength;
    /** 验证请求确认框 **/
    private ConfirmDialog verifyDialog;
    /** 国家切换 **/
    private RelativeLayout countryAreaLayout;
    /** 账号 **/
    private GTAccount account;
    /** 注册处理 **/
    private RegisterHandler registerHandler;
    int resendCount;
    int resendInterval;
    /** 默认国家编号 **/
    String countryCode = "+886";

    private long lastSendTime = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        TitleBarHelper.setup(getToolbar(),RegisterActivity.this, R.string.register, backClickListener);
        // The handler holds the activity only weakly.
        registerHandler = new RegisterHandler(this);
        findViews();
        initCountry();
        setListeners();
    }

    /**
     * 初始化
     */
    private void findViews() {
        countryAreaLayout = (RelativeLayout) findViewById(R.id.country_and_area_rlayout);
        countryCodeText = (TextView) findViewById(R.id.country_code_tv);
        countryNameText = (TextView) findViewById(R.id.country_name_tv);
        phoneNumberEdit = (EditText) findViewById(R.id.activity_account_login_phone_number);
        passwordEditText = (EditText) findViewById(R.id.activity_account_login_password);
        passwordEditText.setHint(R.string.register_password_et_hint);
        deleteNumberButton = (Button) findViewById(R.id.activity_account_login_btn_delete_phone_number);
        passwordVisibilityButton = (Button) findViewById(R.id.activity_account_login_btn_eye);
        submitButton = (Button) findViewById(R.id.activity_bind_phone_btn_login);
        // The phone field takes focus first.
        requestInputFocus(phoneNumberEdit);
    }

    /*
     * 根据账号显示国家编号和国家名字
     */
    private void initCountry() {
        // With no stored account, the country fields show a placeholder hint instead of values.
        account = AccountDbHelper.getInstance(getApplicationContext()).queryLatest();
        if (account != null) {
            int code = account.countryCode;
            // A stored code of 0 is treated as no country selected.
            if (code == 0) {
                countryCodeText.setText("");
                countryNameText.setText("");
                countryCodeText.setHint(getString(R.string.no_select_country));
            } else {
                // Example: a stored 886 becomes "+886", which is used both to look up the country
                // name and to fill the code label.
                String phoneCode = "+" + code;
                String country = CountryManager.getInstance().getCountryNameByPhoneCode(phoneCode);
                countryNameText.setText(country);
                countryCodeText.setText(String.format(getString(R.string.country_code_s), phoneCode));
            }
        } else {
            countryCodeText.setText("");
            countryNameText.setText("");
            countryCodeText.setHint(getString(R.string.no_select_country));
        }
        // This always replaces the default country code with the stored code, or an empty one.
        countryCode = (account != null && account.countryCode != 0) ? "+" + account.countryCode : "";
    }

    /**
     * 注册click事件绑定
     */
    private void setListeners() {
        // Each listener receives this activity at construction.
        countryAreaLayout.setOnClickListener(new  CountryPickClickListener(RegisterActivity.this));
        /** 登录点击 **/
        submitButton.setOnClickListener(new RegisterSubmitClickListener(RegisterActivity.this));
        /*输入框设置**/
        phoneNumberEdit.addTextChangedListener(new RegisterPhoneWatcher(RegisterActivity.this));
        passwordEditText.addTextChangedListener(new RegisterPasswordWatcher(RegisterActivity.this));
        deleteNumberButton.setOnClickListener(new ClearRegisterPhoneClickListener(RegisterActivity.this));
        passwordVisibilityButton.setOnClickListener(new RegisterPasswordVisibilityListener(RegisterActivity.this));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity's onTouchEvent sees only touches no view consumed, so tapping empty space
        // hides the soft keyboard. The focus check avoids calling getApplicationWindowToken on
        // null.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is cancelled and cleared so it does not outlive the window.
        LoadingDialog.dismiss();
        if (verifyDialog != null) {
            verifyDialog.cancel();
            verifyDialog = null;
        }
        super.onDestroy();
    }

    final void checkMobileExist(boolean registerFlag) {
        // mobile must already be set. The registerFlag argument is not read here, and the result
        // is delivered to RegisterPhoneCheckHandler.
        RequestParams params = new RequestParams();
        params.put("action", "CheckMobileExist");
        params.put("mobile", mobile);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null,
                new RegisterPhoneCheckHandler(RegisterActivity.this), 0);
    }
    /** 展现校验对话框 **/
    final void showVerificationDialog(){
        // The dialog and its OK listener are built once. The text is rebuilt on every call from
        // the trimmed current input, so it always names the number now in the field.
        if (verifyDialog == null) {
            verifyDialog = new ConfirmDialog(RegisterActivity.this);
            verifyDialog.setPositiveButton(getString(R.string.ok), new ToCheckCodeDialogListener(RegisterActivity.this));
        }
        verifyDialog.setContent(String.format(getString(R.string.send_verification_code_to),
                phoneNumberEdit.getText().toString().trim()));
        verifyDialog.show();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. For the country picker, the returned code string replaces
        // countryCode as is, and both labels are refreshed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17:
                    Bundle bundle = data.getBundleExtra("action_get_country_bundle");
                    String country = bundle.getString("action_get_country_name");
                    countryCode = bundle.getString("action_get_country_code");
                    countryNameText.setText(country);
                    countryCodeText.setText(String.format(getString(R.string.country_code_s), countryCode));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Being static with a WeakReference, the handler does not keep the activity alive.
     */
    private static class RegisterHandler extends Handler {
        WeakReference<RegisterActivity> activityRef;

        RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegisterActivity activity = activityRef.get();
            // A message with what 1 is ignored. Any other value throws a RuntimeException out of
            // handleMessage on the looper thread.
            switch (msg.what) {
                case 1:
                    return;
                default:
                    // 其余消息视为异常
                    throw new RuntimeException("login exception");
            }
        }
    }
}
