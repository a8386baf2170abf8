/*
 * Validates and submits the registration form. A missing country code or a password shorter than
 * six characters stops with a toast; with a network connection it builds the mobile number, hashes
 * the password and asks the activity to check whether that mobile already exists, otherwise it
 * shows a network error toast.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class RegisterSubmitClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterSubmitClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.countryCodeText.getText().toString().length() <= 0) {
            MessageToast.showResource(this.activity, R.string.no_select_country);
            return;
        }
        String phone = this.activity.phoneNumberEdit.getText().toString();
        if (this.activity.passwordLength < 6) {
            MessageToast.showResource(this.activity, R.string.password_at_least_6);
        } else if (NetworkUtils.isNetworkConnected()) {
            phone = this.activity.phoneNumberEdit.getText().toString().trim();
            String password = this.activity.passwordEditText.getText().toString().trim();
            // Stored as countryCode-phone, for example "44-7700900", the same form the recovery
            // screen builds.
            this.activity.mobile = this.activity.countryCode + "-" + phone;
            String encodedPassword = "";
            try {
                // URL-encoding as UTF-8 turns characters such as spaces or ampersands into escapes
                // before hashing, so "a b&c" becomes "a+b%26c" and the SHA-1 digest is taken of
                // that encoded form.
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.activity.password = Encryptor.digest(encodedPassword, "SHA-1");
            // mobile and password are both set on the activity before this call, and
            // checkMobileExist(false) carries the registration on from there.
            this.activity.checkMobileExist(false);
        } else {
            MessageToast.showResource(this.activity, R.string.net_is_invalid_tip);
        }
    }
}
