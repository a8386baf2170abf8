/*
 * Lets a user whose phone number AccountKit has checked choose a new password and sign in with it.
 * A finish click validates the input, sends the SHA-1 digest of the password with the number and
 * token as a reset request, and then logs in with that same digest; registerUser sends the same
 * data as a registration instead. The login result comes back through onProgress, which posts it
 * to LoginHandler on the main thread; the handler either opens the next screen or shows the error.
 * Three confirm dialogs, built in onCreate, handle leaving, rechecking the number and registering.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Sets a new password for the phone number checked by AccountKit (extras "phone_num", "token",
 * "code"), then logs in with it. A number without an account may be registered instead.
 */
public class FindPasswordActivity2 extends BasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher, ProgressListener {
    /**
     * Package-private so that FindPasswordPhoneCallback can show a number that was checked again.
     */
    TextView phoneText;
    private EditText passwordEdit;
    private ImageView deleteIcon;
    private Button finishButton;
    private ConfirmDialog giveUpDialog;
    private ConfirmDialog recheckDialog;
    ConfirmDialog notRegisterDialog;
    /**
     * The number without its country code. It is joined as "+" + countryCodeValue + "-" +
     * phoneNumber, e.g. "+886-912345678", for both requests, the login and the profile screen.
     */
    String phoneNumber;
    /**
     * Sent with the reset or register request. While it is null, a finish click opens the recheck
     * dialog; FindPasswordPhoneCallback replaces it after a new check.
     */
    String accessToken;
    /** Country code without "+", e.g. "886" **/
    String countryCodeValue;
    /**
     * Holds the digest of the last password sent, not the typed text, and stays empty until
     * sendPassword runs. Login and the profile screen both use this value, so text changed after a
     * send is ignored until the next send.
     */
    private String password = "";
    /** 0: reset (or register) not sent yet, 1: done, the finish button only logs in **/
    int flowStep = 0;
    /** true after a reset, false after the number was found unregistered **/
    boolean isExistingUser = true;
    /**
     * Set in onCreate and cleared in onDestroy, so login results that arrive after destroy are
     * dropped.
     */
    private LoginHandler loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        TitleBarHelper.setup(getToolbar(), this, R.string.find_password, backClickListener);
        // Created on the main thread, so messages posted from onProgress are handled on that
        // thread.
        loginHandler = new LoginHandler(this);
        // The extras are read only once. A later AccountKit recheck overwrites these fields
        // through FindPasswordPhoneCallback.
        phoneNumber = getIntent().getStringExtra("phone_num");
        accessToken = getIntent().getStringExtra("token");
        countryCodeValue = getIntent().getStringExtra("code");

        phoneText = (TextView) findViewById(R.id.activity_register2_phonenum);
        phoneText.setText(phoneNumber);
        passwordEdit = (EditText) findViewById(R.id.activity_register2_et);
        deleteIcon = (ImageView) findViewById(R.id.activity_register2_edit_del);
        finishButton = (Button) findViewById(R.id.activity_register2_finish);
        ((CheckBox) findViewById(R.id.activity_register2_see)).setOnCheckedChangeListener(this);
        deleteIcon.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Stays off until the field holds non-blank text; onTextChanged keeps it in step with the
        // field.
        finishButton.setEnabled(false);
        passwordEdit.addTextChangedListener(this);
        // The dialogs must exist before any back press or finish click, because those show them
        // without a null check.
        initDialogs();
    }

    private void initDialogs() {
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setTextSize(17);
        giveUpDialog.setContentResource(R.string.give_up_reset_txt);
        giveUpDialog.setNegativeButton(getString(R.string.give_up), new NavigateToGuideCallback(this));
        giveUpDialog.setPositiveButton(getString(R.string.keep_on), new ResetKeepOnCallback(this));

        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setTextSize(17);
        recheckDialog.setContentResource(R.string.recheck_txt);
        recheckDialog.setNegativeButton(getString(R.string.cancel), new ResetRecheckCancelCallback(this));
        recheckDialog.setPositiveButton(getString(R.string.recheck), new ConfirmDialogCallback(this));

        notRegisterDialog = new ConfirmDialog(this);
        notRegisterDialog.setTextSize(17);
        notRegisterDialog.setContentResource(R.string.not_registered_txt);
        notRegisterDialog.setNegativeButton(getString(R.string.cancel), new NotRegisteredCancelCallback(this));
        notRegisterDialog.setPositiveButton(getString(R.string.register), new RegisterProgressCallback(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow asks through giveUpDialog instead of closing the screen at
            // once.
            giveUpDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only a choice in the
        // dialog can leave it.
        giveUpDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register2_edit_del:
                // Clearing the field fires onTextChanged, which disables the finish button and
                // hides this icon.
                passwordEdit.setText("");
                break;
            case R.id.activity_register2_finish:
                // The checks run in order (network, length, token, step), and the first one that
                // fails ends the click.
                if (!NetworkUtils.isNetworkConnected()) {
                    MessageToast.showResource(this, R.string.no_network);
                } else if (NumberFormatUtil.getByteLength(passwordEdit.getText().toString().trim()) < 6) {
                    Toast.makeText(this, String.format(getString(R.string.not_enough_word), "6"), Toast.LENGTH_SHORT).show();
                } else if (accessToken == null) {
                    // No checked number (the check failed or was left): check it again.
                    recheckDialog.show();
                } else if (flowStep == 0) {
                    // Touching outside can't dismiss this dialog; onLoggedIn and LoginHandler's
                    // error branch dismiss it when the login ends.
                    LoadingDialog.show(this, R.string.wait_up, false).setCanceledOnTouchOutside(false);
                    sendPassword("resetPasswordByAccountKit", new ResetPasswordResponseCallback(this));
                } else {
                    // Once a registration has succeeded (flowStep 1), a click only retries the
                    // login with the stored digest and sends no request.
                    loginAfterRegister();
                }
                break;
            default:
                break;
        }
    }

    /** Registers the number with the typed password, after notRegisterDialog **/
    final void registerUser() {
        // No loading dialog is shown here; RegisterUserResponseCallback calls
        // LoadingDialog.dismiss when the answer arrives.
        sendPassword("registerUserByAccountKit", new RegisterUserResponseCallback(this));
    }

    private void sendPassword(String action, RequestSender.ResultCallback callback) {
        try {
            // The trimmed text is URL-encoded as UTF-8 before hashing, so "a b" is digested as
            // "a+b".
            password = Encryptor.digest(URLEncoder.encode(passwordEdit.getText().toString().trim(), "UTF-8"), "SHA-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The number, digest, token and action go to ApiUrls.indexUrl in one POST, and the answer
        // reaches the given callback.
        params.put("mobile", "+" + countryCodeValue + "-" + phoneNumber);
        params.put("passwd", password);
        params.put("access_token", accessToken);
        params.put("action", action);
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, callback, 0, null);
    }

    final void loginAfterRegister() {
        // This activity is passed as the progress listener, so the login result arrives in
        // onProgress.
        SessionController.loginWithMessage(this, this, 1, "+" + countryCodeValue + "-" + phoneNumber, password);
    }

    @Override
    public void onProgress(int status, int errCode) {
        HSingApplication.getInstance().timestamp = System.currentTimeMillis();
        // Unregisters from LoginDispatcher as soon as a result arrives.
        LoginDispatcher.getInstance().removeListener(this);
        if (loginHandler != null) {
            // Any older pending result is removed so that only the newest one is handled. The
            // status travels in arg1 and the error code in arg2.
            loginHandler.removeMessages(1);
            loginHandler.sendMessage(loginHandler.obtainMessage(1, status, errCode));
        }
    }

    /** A reset account goes to the main screen, a new one first fills in its profile **/
    private void onLoggedIn() {
        LoadingDialog.dismiss();
        Intent intent;
        if (isExistingUser) {
            intent = new Intent(this, MainActivity.class);
        } else {
            // A new account goes to the profile screen with its joined number and password digest;
            // want_to 2 is passed on unchanged.
            intent = new Intent(this, SetBriefInfoActivity.class);
            intent.putExtra("want_to", 2);
            intent.putExtra("phone_number_encode", "+" + countryCodeValue + "-" + phoneNumber);
            intent.putExtra("password", password);
        }
        ActivityUtil.startActivityWithFlags(this, intent);
        // Finishing after the start keeps back from returning to this screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to AccountKitHelper along with a
        // FindPasswordPhoneCallback, through which a recheck updates the number, country code and
        // token.
        AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new FindPasswordPhoneCallback(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setInputType moves the caret, so its end position is saved first and restored after; a
        // caret at 3 in "abcdef" stays at 3.
        int selection = passwordEdit.getSelectionEnd();
        passwordEdit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setSelection(selection);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only emptiness decides the button here, and the 6-byte minimum is checked on click: "
        // " keeps the button off, while "abc" turns it on.
        boolean empty = s.toString().trim().length() == 0;
        finishButton.setEnabled(!empty);
        deleteIcon.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters in case the screen closes while a login is pending, and dismisses any
        // loading dialog still showing.
        LoginDispatcher.getInstance().removeListener(this);
        LoadingDialog.dismiss();
        loginHandler = null;
        super.onDestroy();
    }

    private static class LoginHandler extends Handler {
        /**
         * Weak, so a queued message doesn't keep a destroyed activity alive.
         */
        final WeakReference<FindPasswordActivity2> activityRef;

        LoginHandler(FindPasswordActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity2 activity = activityRef.get();
            // Ignores results for an activity that is gone or finishing, and any message other
            // than 1, which is the only one onProgress posts.
            if (activity == null || activity.isFinishing() || msg.what != 1) {
                return;
            }
            // Status 1 means logged in; any other status dismisses the loading dialog and shows
            // the localized message for the error code in arg2.
            if (msg.arg1 == 1) {
                activity.onLoggedIn();
            } else {
                LoadingDialog.dismiss();
                MessageToast.showLocalized(activity, msg.arg2);
            }
        }
    }
}
