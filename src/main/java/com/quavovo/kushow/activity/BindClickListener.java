/*
 * Handles the bind button on the phone-binding screen. It rejects a short password with a toast.
 * Otherwise it stores the country-prefixed number and a hashed password on the activity, then asks
 * the activity to check whether the number already exists.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class BindClickListener implements View.OnClickListener {
    final BindPhoneActivity activity;

    BindClickListener(BindPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String phoneNum = activity.mMobile.getText().toString().trim();
        final String password = activity.mPwET.getText().toString().trim();
        // Checks the activity's tracked length field, not the trimmed text read above; a value
        // below 6 stops here with a toast.
        if (activity.mPasswordLength < 6) {
            MessageToast.showResource(activity, R.string.password_at_least_6);
        } else {
            // For example, a country code of 86 and a number of 5550100 produce "86-5550100".
            activity.mMobileNumber = activity.countryCode + "-" + phoneNum;
            // If encoding fails, the empty string is hashed instead.
            String encodedPassword = "";
            try {
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }
            // The hash is taken of the URL-encoded form, so characters such as spaces or '&' are
            // encoded before hashing.
            activity.mPwString = Encryptor.digest(encodedPassword, "SHA-1");
            activity.checkMobileExist(false);
        }
    }
}
