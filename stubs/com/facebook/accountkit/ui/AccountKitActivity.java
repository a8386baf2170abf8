// Stand-in for AccountKit's AccountKitActivity (not served by any registry): a plain phone sign-in screen (no SMS is sent from here); the outcome returns under AccountKitLoginResult.RESULT_KEY.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE, TOKEN
    }

    public enum TitleType {
        APP_NAME
    }

    private AccountKitConfiguration configuration;
    private EditText countryInput;
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (!AccountKit.isInitialized() || configuration == null) {
            finishWith(RESULT_OK, new AccountKitLoginResult(null, null, new AccountKitError(
                    configuration == null ? AccountKitError.Type.ARGUMENT_ERROR : AccountKitError.Type.INITIALIZATION_ERROR), false));
            return;
        }
        if (configuration.titleType == TitleType.APP_NAME) {
            setTitle(getApplicationInfo().loadLabel(getPackageManager()));
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Log in with your phone number\nRegion: " + configuration.defaultCountryCode
                + (configuration.smsWhitelist == null ? "" : "\nSMS regions: " + TextUtils.join(", ", configuration.smsWhitelist)));
        layout.addView(text);
        countryInput = new EditText(this);
        countryInput.setHint("Country calling code");
        countryInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(countryInput);
        phoneInput = new EditText(this);
        phoneInput.setHint("Phone number");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneInput);
        Button ok = new Button(this);
        ok.setText("Log in");
        ok.setOnClickListener(v -> logIn());
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, new AccountKitLoginResult(null, null, null, true));
    }

    /** The same number always gives the same account id; each sign-in gives a new token or code. */
    private void logIn() {
        String country = countryInput.getText().toString().replaceAll("[^0-9]", "");
        String phone = phoneInput.getText().toString().replaceAll("[^0-9]", "");
        if (country.isEmpty()) {
            countryInput.setError("Enter the country calling code");
            return;
        }
        if (phone.isEmpty()) {
            phoneInput.setError("Enter the phone number");
            return;
        }
        // Any number signs in at once, with no code sent by SMS or checked, unlike AccountKit. The
        // default country code and SMS regions are only shown as text and never limit the input.
        // The account id comes from a name-based UUID of "+" plus country code plus number, so it
        // is fixed for a given number.
        PhoneNumber number = new PhoneNumber(country, phone);
        UUID id = UUID.nameUUIDFromBytes(number.toString().getBytes(StandardCharsets.UTF_8));
        String accountId = Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE);
        String secret = UUID.randomUUID().toString();
        AccountKit.setCurrentAccount(new Account(number));
        finishWith(RESULT_OK, configuration.responseType == ResponseType.TOKEN
                ? new AccountKitLoginResult(new AccessToken(accountId, secret), null, null, false)
                : new AccountKitLoginResult(null, secret, null, false));
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        setResult(resultCode, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        finish();
    }
}
