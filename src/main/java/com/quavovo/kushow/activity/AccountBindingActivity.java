/*
 * Shows whether the signed-in user has a Facebook account and a mobile number linked, and lets
 * them link either one. Each time the screen resumes it reads both values from AppPreferences. For
 * each value it either shows the stored value and disables its button, or shows the default and
 * enables the button. The mobile button starts AccountKitHelper's login flow. The Facebook button
 * creates one FacebookSession on first tap, and that session reports back through onLoggedIn,
 * which sends the bind request to FacebookBinder. Activity results with request code 99 go to
 * AccountKitHelper and any other code goes to callbackManager.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.util.AccountKitHelper;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.FacebookBinder;
import com.quavovo.kushow.util.FacebookSession;
import com.quavovo.kushow.util.PreferenceStore;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.LoadingDialog;

public class AccountBindingActivity extends BasicActivity implements View.OnClickListener,
        FacebookSession.LoginListener {

    FocusBtn facebookBtn;
    private FocusBtn mobileBtn;
    private CallbackManager callbackManager;
    private FacebookSession facebookLogin;
    TextView facebookTv;
    private TextView mobileTv;
    /**
     * Set in onLoggedIn before the bind request is sent; onResume reads its own local of the same
     * name from preferences, not this field.
     */
    String facebookName;

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_binding);
        TitleBarHelper.setup(getToolbar(), this, R.string.account_binding, backClickListener);
        findViews();
        // Created once per activity instance; onActivityResult forwards every result whose request
        // code isn't 99 to it.
        callbackManager = CallbackManager.Factory.create();
    }


    private void findViews() {
        facebookTv = (TextView) findViewById(R.id.activity_account_binding_facebook_tv);
        mobileTv = (TextView) findViewById(R.id.activity_account_binding_mobile_tv);
        facebookBtn = (FocusBtn) findViewById(R.id.activity_account_binding_facebook_btn);
        mobileBtn = (FocusBtn) findViewById(R.id.activity_account_binding_mobile_btn);
        facebookBtn.setOnClickListener(this);
        mobileBtn.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only null counts as "not linked", so an empty stored name still disables the button and
        // shows an empty label.
        String facebookName = AppPreferences.getInstance().getFacebookName();
        if (facebookName != null) {
            facebookTv.setText(facebookName + "");
            facebookBtn.setEnabled(false);
            facebookBtn.setType(4);
        } else {
            facebookTv.setText(R.string.Facebook);
            facebookBtn.setEnabled(true);
            facebookBtn.setType(5);
        }
        String bindMobile = AppPreferences.getInstance().getBindMobile();
        if (bindMobile != null) {
            // A dashed value such as "886-912345678" shows the second dash-separated piece,
            // "912345678"; any further pieces are dropped.
            if (bindMobile.contains("-")) {
                String[] strings = bindMobile.split("-");
                mobileTv.setText(strings[1]);
            } else {
                // Without a dash the value is taken as "+<code><number>", possibly written with
                // "%2b" for the plus; it is decoded first and then the code prefix is cut off.
                String phoneNumber = normalizePhone(bindMobile);
                setMobileText(phoneNumber);
            }
            mobileBtn.setEnabled(false);
            mobileBtn.setType(4);
        } else {
            mobileBtn.setEnabled(true);
            mobileBtn.setType(5);
        }
    }

    /**
     * Cuts the prefix by counting characters; it doesn't compare them with the number. With build
     * code 886 the prefix "+886" has length 4, so "+886912345678" shows "912345678". Null or empty
     * input leaves the label unchanged.
     */
    private void setMobileText(String bindMobile) {
        if (!TextUtils.isEmpty(bindMobile)) {
            String buildCode = "+" + PreferenceStore.getInstance().getBuildCode();
            String substring = bindMobile.substring(buildCode.length());
            mobileTv.setText(substring);
        }
    }

    /**
     * Only a leading lowercase "%2b" (the URL-encoded "+") triggers decoding, but then every
     * occurrence is replaced: "%2b886912345678" becomes "+886912345678", while "%2B886…" is
     * returned as is.
     */
    private String normalizePhone(String phone) {
        if (phone.startsWith("%2b")) {
            phone = phone.replace("%2b", "+");
        }
        return phone;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_account_binding_mobile_btn:
                AccountKitHelper.launchLogin(this);
                break;

            case R.id.activity_account_binding_facebook_btn:
                // The session, its tracker start and the listener are set up on the first tap
                // only; later taps reuse them and just call login again. onDestroy stops the
                // tracker only if this branch ever ran.
                if (facebookLogin == null) {
                    facebookLogin = new FacebookSession();
                    facebookLogin.getTracker().startTracking();
                    //设置登录回调
                    facebookLogin.setListener(this);
                }
                facebookLogin.login(this);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog left from a bind request before the activity is torn down.
        LoadingDialog.dismiss();
        super.onDestroy();
        destroyed = true;
        if (facebookLogin != null) {
            facebookLogin.getTracker().stopTracking();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is handed to AccountKitHelper with a callback bound to this activity; every
        // other code is treated as a Facebook result.
        if (requestCode == 99) {
            // 手机号绑定结果
            AccountKitHelper.handleLoginResult(requestCode, resultCode, data, new AccountBindingCallback(this));
        } else {
            //Facebook登录结果
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoggedIn(final String userId, String userName, final String accessToken) {
        // The Facebook user id, access token and name are sent together with the app's own uid and
        // token from HSingApplication; AccountBindingCheckCallback receives the outcome.
        facebookName = userName;
        int uid = HSingApplication.getInstance().getUid();
        String token = HSingApplication.getInstance().getToken();
        FacebookBinder.getInstance().bindFacebook(this, uid, token, userId, accessToken, userName, new AccountBindingCheckCallback(this));
    }
}
