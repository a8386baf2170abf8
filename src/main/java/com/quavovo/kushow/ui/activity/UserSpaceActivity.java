package com.quavovo.kushow.ui.activity;

import android.os.Bundle;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.ui.userspace.UserSpaceFragment;

/**
 * A user's space: hosts a UserSpaceFragment for the user in extra_uid. The intent's extras are
 * the fragment's arguments, with its back arrow shown.
 */
public class UserSpaceActivity extends BasicActivity {
    private UserSpaceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_space);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        args.putBoolean("extra_show_back", true);
        if (savedInstanceState != null) {
            fragment = (UserSpaceFragment) getSupportFragmentManager().findFragmentById(R.id.main_frmContent);
            return;
        }
        fragment = new UserSpaceFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.main_frmContent, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The fragment first closes a full-size avatar that is open; otherwise the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
