package com.quavovo.kushow.activity;

import JNI.pack.ProtoInterface;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.quavovo.kushow.R;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.ui.activity.login.LoginActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.KeyboardUtils;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.views.MessageToast;

/**
 * Base of the app's screens: it keeps the activity in ActivityUtil's list while it lives, closes
 * it on logout, finds the title bar (R.id.tool_bar) and answers its back arrow through goBack().
 */
public class BasicActivity extends AppCompatActivity {

    /**
     * Handed to TitleBarHelper as the back arrow's listener; it calls goBack().
     */
    protected View.OnClickListener backClickListener = new TitleBackClickListener(this);

    /**
     * Finishes this screen when LogoutTask broadcasts LOGOUT.
     */
    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.registerActivity(this, getClass().getSimpleName());
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(logoutReceiver, new IntentFilter("com.quavovo.kushow.android.action.LOGOUT"));
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.unregisterActivity(this);
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * The title bar of the current layout, or null when it has none.
     */
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.tool_bar);
    }

    /**
     * Called by the title bar's back arrow. Behaves like the back key unless a screen overrides it.
     */
    protected void goBack() {
        onBackPressed();
    }

    public boolean isLoggedIn() {
        return ProtoInterface.getInstance().isLoggedIn();
    }

    /**
     * When no user is logged in, opens the login screen and returns true.
     */
    public boolean needLogin() {
        if (isLoggedIn()) {
            return false;
        }
        startActivity(new Intent(this, LoginActivity.class));
        return true;
    }

    public void openUserSpace(int uid) {
        Intent intent = new Intent(this, UserSpaceActivity.class);
        intent.putExtra("extra_uid", uid);
        startActivity(intent);
    }

    /**
     * Focuses the field and brings up the keyboard once the layout has settled.
     */
    public void requestInputFocus(EditText editText) {
        KeyboardUtils.showKeyboardDefaultDelay(editText);
    }

    public void showToast(String text) {
        MessageToast.showText(this, text);
    }

    public void log(String message) {
        Logger.debug(getClass().getSimpleName(), message);
    }
}
