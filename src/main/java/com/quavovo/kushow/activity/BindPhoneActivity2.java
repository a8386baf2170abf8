/*
 * Final step of binding a phone number that arrives already verified with an access token: the
 * user sets a password and the account is bound to that number. The number, token and country code
 * come in as intent extras "phone_num", "token" and "code". Tapping finish checks the network and
 * a minimum of 6 bytes, hashes the URL-encoded password with SHA-1, then bindAccount posts it with
 * the number and token. Back and the toolbar home button both open a confirm dialog instead of
 * leaving, and every activity result is passed to AccountKitHelper with a BindPhoneCallback.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindPhoneActivity2 extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 布局文件中的手机号显示控件
     */
    TextView phoneText;
    /**
     * 布局文件中的密码编辑框
     */
    private EditText passwordEdit;

    private ImageView clearButton;
    /**
     * 密码显示与不显示的切换CheckBox
     */
    private CheckBox showPasswordBox;
    Button finishButton;
    TextView passwordHintText;

    private ConfirmDialog exitDialog;
    ConfirmDialog recheckDialog;
    ConfirmDialog boundDialog;

    /**
     * Filled from intent extras in onCreate; bindAccount prepends "+" to countryCode, so it is
     * combined without a plus of its own.
     */
    String phoneNumber;
    String accessToken;
    String countryCode;

    /**
     * SHA-1 digest sent as bind_passwd; it stays empty until a finish tap that passes both checks
     * hashes the input.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        TitleBarHelper.setup(getToolbar(), this, R.string.set_pw, backClickListener);

        phoneNumber = getIntent().getStringExtra("phone_num");
        accessToken = getIntent().getStringExtra("token");
        countryCode = getIntent().getStringExtra("code");

        phoneText = (TextView) findViewById(R.id.activity_register2_phonenum);
        phoneText.setText(phoneNumber);

        passwordEdit = (EditText) findViewById(R.id.activity_register2_et);
        clearButton = (ImageView) findViewById(R.id.activity_register2_edit_del);
        showPasswordBox = (CheckBox) findViewById(R.id.activity_register2_see);
        showPasswordBox.setOnCheckedChangeListener(this);
        finishButton = (Button) findViewById(R.id.activity_register2_finish);
        finishButton.setText(R.string.finish_bind);
        passwordHintText = (TextView) findViewById(R.id.activity_register2_et_hint);

        clearButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Finish starts disabled; the password watcher built next gets this activity and so can
        // reach finishButton.
        finishButton.setEnabled(false);
        passwordEdit.addTextChangedListener(new NewPasswordWatcher(this));

        initDialogs();
    }

    /**
     * Builds the three dialogs once; within this class only exitDialog is shown, while
     * recheckDialog and boundDialog are package-visible for the listener and callback classes that
     * receive this activity.
     */
    private void initDialogs() {
        /**=======放弃绑定的对话框=======**/
        exitDialog = new ConfirmDialog(this);
        exitDialog.setTextSize(17);
        exitDialog.setContentResource(R.string.give_up_bing_txt);
        exitDialog.setNegativeButton(getString(R.string.give_up), new ExitConfirmListener(this));
        exitDialog.setPositiveButton(getString(R.string.keep_on_bind), new DialogCancelListener(this));

        /*-------重新验证的对话框-------*/
        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setTextSize(17);
        recheckDialog.setContentResource(R.string.recheck_txt);
        recheckDialog.setNegativeButton(getString(R.string.cancel), new DialogDismissListener(this));
        recheckDialog.setPositiveButton(getString(R.string.recheck), new DialogLaunchListener(this));

        /*-------已绑定的对话框-------*/
        boundDialog = new ConfirmDialog(this);
        boundDialog.setTextSize(17);
        boundDialog.setContentResource(R.string.is_bind);
        boundDialog.setPositiveButton(getString(R.string.i_know), new DialogFinishListener(this));
        // boundDialog keeps only its acknowledge button, which goes to DialogFinishListener.
        boundDialog.setSingleButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // Home opens the give-up dialog rather than finishing, the same as the hardware back
            // key in onBackPressed.
            case android.R.id.home:
                exitDialog.show();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register2_edit_del:
                passwordEdit.setText("");
                break;
            case R.id.activity_register2_finish:
                // Checks run in order: no active network or one not connected, then fewer than 6
                // bytes after trimming; either one shows a toast and leaves the handler without
                // binding.
                if (NetworkUtils.getActiveNetwork() == null || !NetworkUtils.getActiveNetwork().connected) {
                    MessageToast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    break;
                } else if (NumberFormatUtil.getByteLength(passwordEdit.getText().toString().trim()) < 6) {
                    Toast.makeText(this, String.format(getString(R.string.not_enough_word), "6"), Toast.LENGTH_SHORT).show();
                    break;
                }

                LoadingDialog.show(this, getString(R.string.in_binding), true);
                try {
                    // The trimmed text is URL-encoded as UTF-8 before hashing, so e.g. a space
                    // becomes "+" and non-ASCII characters become %XX sequences ahead of the
                    // digest; if encoding throws, password keeps its previous value and
                    // bindAccount still runs.
                    password = Encryptor.digest(URLEncoder.encode(passwordEdit.getText().toString().trim(), "UTF-8"), "SHA-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                bindAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 根据选中情况 设置字体是否显示
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type can move the cursor, so the selection end is saved here and put
        // back afterwards.
        int index = passwordEdit.getSelectionEnd();
        // Shown: text class plus the visible-password variation. Hidden: text class plus the
        // password variation.
        if (isChecked)
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        else
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setSelection(index);
    }

    /**
     * 重写手机实体按键
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request and result codes, is handed to AccountKitHelper with
        // a callback bound to this activity.
        AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new BindPhoneCallback(this));
    }

    private void bindAccount() {
        RequestParams params = new RequestParams();
        // The "" + prefix turns uid and token into strings, so a null value would be sent as the
        // text "null".
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        // Number is rebuilt in the server's form, e.g. code "886" and phone "912345678" give
        // "+886-912345678".
        params.put("bind_mobile", "+" + countryCode + "-" + phoneNumber);
        params.put("bind_passwd", password);
        params.put("access_token", accessToken);
        params.put("action", "bindMobileByAccountKit");
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, new BindPhoneResponseHandler(this), 0, null);
    }
}
