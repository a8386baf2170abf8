/*
 * Handles the submit button of the password-recovery screen. After a successful reset it only logs
 * in again with the stored number and hash; before that it requires at least six password
 * characters, hashes the trimmed password and sends the reset request.
 */
package com.quavovo.kushow.activity;

import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.crypto.Encryptor;
import com.quavovo.kushow.views.MessageToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SubmitPasswordClickListener implements View.OnClickListener {
    final FindPasswordActivity activity;

    SubmitPasswordClickListener(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // passwordReset is set by ResetPasswordHandler on success, so a later tap skips validation
        // and hashing.
        if (this.activity.passwordReset) {
            this.activity.loginWithAccount(1, this.activity.mobileNumber, this.activity.newPassword);
        } else if (this.activity.passwordLength < 6) {
            MessageToast.showResource(this.activity, R.string.password_at_least_6);
        } else {
            this.activity.phoneEditText.getText().toString().trim();
            String password = this.activity.passwordEditText.getText().toString().trim();
            String encodedPassword = "";
            try {
                // The trimmed password is URL-encoded as UTF-8 and then SHA-1 hashed; the hash is
                // kept in newPassword, which the login after the reset passes on.
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.activity.newPassword = Encryptor.digest(encodedPassword, "SHA-1");
            // Passes false, where the send-code button passes true.
            this.activity.sendRequest(false);
        }
    }
}
