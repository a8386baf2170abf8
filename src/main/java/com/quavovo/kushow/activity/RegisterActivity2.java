/*
 * Second step of phone registration: it shows the number from the intent extras, takes a password,
 * and runs either a registration request or a login, depending on `step`. The registration request
 * posts the number as "+code-number", the SHA-1 digest of the URL-encoded password and the Account
 * Kit token. The login path makes this activity the ProgressListener, so `onProgress` turns the
 * login outcome into a message for `RegisterHandler`. On the main thread that handler either opens
 * SetBriefInfoActivity and closes this screen, or shows an error toast. Back and the toolbar home
 * button both open the give-up dialog instead of leaving directly.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quavovo.kushow.event.LoginDispatcher;
import com.quavovo.kushow.event.ProgressListener;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.http.RequestSender;
import com.quavovo.kushow.util.AccountKitHelper;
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

//user register 2
public class RegisterActivity2 extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ProgressListener {
 
    TextView phoneNumView;
    private ImageView deleteIcon;
    private CheckBox seeCheck;
    private EditText passwordEdit;
    Button finishButton;
    TextView hintText;
    private ConfirmDialog giveUpDialog;
    ConfirmDialog recheckDialog;
    ConfirmDialog loginDialog;
    /**
     * After `registerUser` runs this holds the SHA-1 digest, not the typed text, and
     * `loginAfterRegister` and `goToBriefInfo` reuse it; it stays empty until then.
     */
    private String password="";
    String phoneNum;
    String token;
    String countryCode;
    /**
     * The finish button calls `registerUser` when this is STEP_REGISTER and `loginAfterRegister`
     * when it is STEP_LOGIN.
     */
    int step=STEP_REGISTER;
    static final int STEP_REGISTER=0;
    static final int STEP_LOGIN=1;
    private RegisterHandler loginHandler;

    /**
     * Holds the activity only weakly, so a queued login result does not keep a closed screen
     * alive; messages that arrive after the activity is gone or finishing are dropped.
     */
    private static class RegisterHandler extends Handler{
        WeakReference<RegisterActivity2> activityRef;

        RegisterHandler(RegisterActivity2 activity){
            this.activityRef=new WeakReference<RegisterActivity2>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity2 activity=activityRef.get();
            if(activity==null||activity.isFinishing())
            {
                return;
            }
            // Only `what` 1, built in `onProgress`, is expected. `arg1` 1 means success, 0 means
            // failure with `arg2` used as a string resource id, and any other `arg1` is ignored.
            // Any other `what` throws.
            switch (msg.what) {
                case 1:

                    if (msg.arg1 == 1) {
                        activity.goToBriefInfo();
                    } else if (msg.arg1 == 0) {
                        activity.showErrorToast(msg.arg2);
                    }
                    break;
                default:
                    throw new RuntimeException("eeee");
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        TitleBarHelper.setup(getToolbar(), this, R.string.register, backClickListener);
        // Created before any listener is attached, because `onProgress` checks it for null and
        // would otherwise drop the result.
        loginHandler=new RegisterHandler(this);
        
        phoneNum=getIntent().getStringExtra("phone_num");
        token=getIntent().getStringExtra("token");
        countryCode=getIntent().getStringExtra("code");
        phoneNumView =(TextView) findViewById(R.id.activity_register2_phonenum);
        phoneNumView.setText(phoneNum);

        passwordEdit =(EditText) findViewById(R.id.activity_register2_et);
        deleteIcon =(ImageView) findViewById(R.id.activity_register2_edit_del);
        seeCheck =(CheckBox) findViewById(R.id.activity_register2_see);
        seeCheck.setOnCheckedChangeListener(this);

        finishButton =(Button) findViewById(R.id.activity_register2_finish);
        hintText =(TextView) findViewById(R.id.activity_register2_et_hint) ;
        deleteIcon.setOnClickListener(this);
        
        finishButton.setOnClickListener(this);
        finishButton.setEnabled(false);

        passwordEdit.addTextChangedListener(new RegisterFinishPasswordWatcher(this));
        // Must run in onCreate: `onBackPressed` and the home button call `giveUpDialog.show()`
        // without a null check.
        initDialogs();

    }

    private void initDialogs()
    {

        //放弃注册对话框
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setTextSize(17);
        giveUpDialog.setContentResource(R.string.give_up_txt);
        giveUpDialog.setNegativeButton(getString(R.string.give_up), new GuideNavigationListener(this));
            
        giveUpDialog.setPositiveButton(getString(R.string.keep_on), new RegisterKeepOnListener(this));

    /*
     * 重新确认对话框
     */
        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setTextSize(17);
        recheckDialog.setContentResource(R.string.recheck_txt);
        recheckDialog.setNegativeButton(getString(R.string.cancel), new RegisterRecheckCancelListener(this));
        recheckDialog.setPositiveButton(getString(R.string.recheck), new RegisterRetryListener(this));

    /*
     * 登录对话框
     */

    loginDialog = new ConfirmDialog(this);
    loginDialog.setTextSize(17);
    loginDialog.setContentResource(R.string.login2_txt);
    loginDialog.setNegativeButton(getString(R.string.cancel), new RegisterLoginCancelListener(this));
    loginDialog.setPositiveButton(getString(R.string.login2), new NavigateToLoginListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        switch (item.getItemId()) {
        // The home arrow is consumed here and only opens the give-up dialog, so the activity is
        // not finished directly.
        case android.R.id.home:
            
            giveUpDialog.show();
            break;
        default:
            ok = super.onOptionsItemSelected(item);
            break;
        }
        return ok;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
          case R.id.activity_register2_edit_del:

              passwordEdit.setText("");
              break;
          case R.id.activity_register2_finish:


              // An offline device is stopped before the password is even checked.
              if (NetworkUtils.getActiveNetwork()==null||!NetworkUtils.getActiveNetwork().connected)
              {
                  MessageToast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                  break;
              }

              // Length is counted in bytes by NumberFormatUtil on the trimmed text, not in
              // characters; anything under 6 is rejected, with "6" formatted into the message.
              int size= NumberFormatUtil.getByteLength(passwordEdit.getText().toString().trim());
              if(size<6){
                  Toast.makeText(this,String.format(getString(R.string.not_enough_word),"6"), Toast.LENGTH_SHORT).show();
                  break;
              }

              switch (step){
                  case STEP_REGISTER:
                      // Only the register path shows the blocking loading dialog; `showErrorToast`
                      // dismisses it on failure.
                      LoadingDialog.show(this, R.string.wait_up, false).setCanceledOnTouchOutside(false);
                      registerUser();
                      break;
                  case STEP_LOGIN:
                      loginAfterRegister();
              }
              break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Changing the input type moves the cursor, so the old selection end is saved here and
        // restored afterwards.
        int selection=passwordEdit.getSelectionEnd();

        if(isChecked)
        {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
        }
        else{
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD );
        }
        passwordEdit.setSelection(selection);
    }


    @Override
    public void onBackPressed() {

        giveUpDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Account Kit results are passed to the helper with a RegisterPhoneCallback bound to this
        // activity.
        AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new RegisterPhoneCallback(this));
    }

    private void registerUser()
    {
        RequestParams requestParams = new RequestParams();
        // The number is sent as "+" + code + "-" + number; for example, code "44" and number
        // "123456" become "+44-123456", the same string used for login and the brief-info extras.
        requestParams.put("mobile", "+"+countryCode + "-" + phoneNum);

        try
        {
            // The trimmed text is URL-encoded as UTF-8 and then hashed. If encoding throws,
            // `password` keeps its previous value, which starts empty, and is still sent.
            password = Encryptor.digest(URLEncoder.encode(passwordEdit.getText().toString().trim(), "UTF-8"), "SHA-1");
        }catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        requestParams.put("passwd", password);
        requestParams.put("action", "registerUserByAccountKit");
        requestParams.put("access_token", token);

        // The reply is handled by RegisterResponseHandler, which holds this activity.
        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST,requestParams,new RegisterResponseHandler(this),0,null);

    }

  final void loginAfterRegister()
    {
        // Logs in with the stored digest, not the raw text; this activity is passed as the
        // ProgressListener, so the outcome arrives in `onProgress`.
        SessionController.loginWithMessage(this, this, 1, "+"+countryCode+ "-" + phoneNum, password);
    }

    private void goToBriefInfo()
    {
        Intent intent = new Intent(RegisterActivity2.this, SetBriefInfoActivity.class);
        // The next screen gets the same "+code-number" string and the digest. Calling `finish`
        // removes this step from the back stack.
        intent.putExtra("want_to", 2);
        intent.putExtra("phone_number_encode", "+"+countryCode + "-" + phoneNum);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    private void showErrorToast(int strResId)
    {
        // Closes the loading dialog opened for registration before the failure message appears.
        LoadingDialog.dismiss();
        MessageToast.showLocalized(this, strResId);
    }

    @Override
    public void onProgress(int status, int errCode) {

        // Records the current time on the application object and unregisters from LoginDispatcher,
        // so a later progress event is not delivered here again.
        HSingApplication.getInstance().timestamp=System.currentTimeMillis();
        LoginDispatcher.getInstance().removeListener(this);
        if(loginHandler !=null){
            Message msg=new Message();
            msg.what=1;
            msg.arg1=status;
            msg.arg2=errCode;
            // Any undelivered earlier result is removed first, so the handler acts on only the
            // latest status and error code.
            loginHandler.removeMessages(1);
            loginHandler.sendMessage(msg);
        }
    }

}
