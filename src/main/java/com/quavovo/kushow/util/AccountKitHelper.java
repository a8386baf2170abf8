/*
 * Starts the Account Kit phone login screen and reads back its result, reporting a token or an
 * error to a LoginCallback. launchLogin starts the screen with request code 99, and the caller's
 * onActivityResult must pass its arguments on to handleLoginResult, which ignores any other
 * request code.
 */
package com.quavovo.kushow.util;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

public class AccountKitHelper {

    /**
     * handleLoginResult calls this directly only on error; the success call goes through
     * PhoneLoginCallback.
     */
    public interface LoginCallback{
        /*
        *
        * 出错: 返回第二个参数(出错信息)
        * */
        void onLoginResult(String token,String errorInfo,String phoneNumber,String countryCode);
    }
    public static void launchLogin(Activity context){
        final Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        // SMS login is offered only for the country codes in AccountManager.countryCodes, and the
        // picker starts on TW.
        configurationBuilder.setSMSWhitelist(AccountManager.countryCodes);
        configurationBuilder.setDefaultCountryCode("TW");
        configurationBuilder.setTitleType(AccountKitActivity.TitleType.APP_NAME);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // Request code 99 must match the check in handleLoginResult.
        context.startActivityForResult(intent, 99);
    }

    public static void handleLoginResult(int requestCode,int resultCode,Intent intent,final LoginCallback callback){
        // A null intent leads to no callback.
        if (requestCode == 99 && intent != null) {
            final AccountKitLoginResult loginResult = (AccountKitLoginResult) intent.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                callback.onLoginResult(null,toastMessage,null,null);
            } else if (loginResult.wasCancelled()) {
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:"
                            + loginResult.getAccessToken().getAccountId();
                    String token = loginResult.getAccessToken().getToken();
                    // With a token, the callback waits until AccountKit.getCurrentAccount delivers
                    // the account to PhoneLoginCallback, which also holds the token.
                    AccountKit.getCurrentAccount(new PhoneLoginCallback(callback,token));
                } else {
                    // Without a token only an authorization code came back; toastMessage is built
                    // from its first ten characters, but no callback is made.
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }
            }
        }
    }

}
