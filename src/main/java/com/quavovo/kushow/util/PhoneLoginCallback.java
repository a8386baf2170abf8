package com.quavovo.kushow.util;

import android.util.Log;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;

/**
 * Passes the verified phone number and country code to the listener, tagged with the token
 * given at creation.
 */
final class PhoneLoginCallback implements AccountKitCallback {

	final AccountKitHelper.LoginCallback listener;
	final String token;
	
	PhoneLoginCallback(final AccountKitHelper.LoginCallback listener, final String token) {
		this.listener = listener;
		this.token = token;
    }
	
	@Override
	public void onSuccess(Object account) {
		// The result object is cast to Account.
		onAccountReady((Account)account);
	}
	
	public void onAccountReady(final Account account) {
		final PhoneNumber phoneNumber = account.getPhoneNumber();
		listener.onLoginResult(token, null, phoneNumber.getPhoneNumber(), phoneNumber.getCountryCode());
	}

	@Override
	public void onError(AccountKitError error) {
		// Errors are logged and passed to the listener as its error text, as handleLoginResult does.
		Log.w("debugg", error.toString());
		listener.onLoginResult(token, error.getErrorType().getMessage(), null, null);
	}
	
}
