// Stand-in for the Facebook SDK's FacebookActivity (not served by any registry): a plain sign-in or link-share screen whose outcome returns as the activity result.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String MODE_LOGIN = "login";
    public static final String MODE_SHARE = "share";

    private EditText nameInput;

    public static Intent intent(Context context, String mode, String text) {
        return new Intent(context, FacebookActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_TEXT, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean login = MODE_LOGIN.equals(getIntent().getStringExtra(EXTRA_MODE));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        layout.addView(text);
        if (login) {
            nameInput = new EditText(this);
            nameInput.setHint("Name");
            layout.addView(nameInput);
        }
        Button ok = new Button(this);
        ok.setText(login ? "Log in" : "Post");
        ok.setOnClickListener(v -> {
            if (login) {
                logIn();
            } else {
                // Sharing always succeeds with a random post id, and nothing is posted anywhere.
                finishWith(RESULT_OK, new Intent().putExtra(EXTRA_POST_ID, UUID.randomUUID().toString()));
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null));
        layout.addView(cancel);
        setContentView(layout);
    }

    /** The same name always gives the same user id; every sign-in gives a new token. */
    private void logIn() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError("Enter a name");
            return;
        }
        // Any non-empty name signs in, with no password and no check against Facebook. The user id
        // comes from a name-based UUID, so a name maps to one id. The token is random on each
        // sign-in.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        String userId = Long.toString(id.getMostSignificantBits() & Long.MAX_VALUE);
        String token = UUID.randomUUID().toString();
        synchronized (GraphRequest.USERS) {
            GraphRequest.USERS.put(userId, name);
            GraphRequest.TOKENS.put(userId, token);
        }
        finishWith(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token));
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
