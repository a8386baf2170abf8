/*
 * Shows a FacebookInviteFragment inside the Facebook screen's frame, under a title bar set to the
 * Facebook title with the shared back listener.
 */
package com.quavovo.kushow.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.fragment.FacebookInviteFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class FaceBookActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_book);
        TitleBarHelper.setup(getToolbar(), this,
                R.string.facebook, backClickListener);
        // Skipped on recreate, since the restored fragment manager already brings the fragment
        // back and a second add would duplicate it.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FacebookInviteFragment facebookInviteFragment = new FacebookInviteFragment();
        fragmentManager.beginTransaction().add(R.id.facebook_frame, facebookInviteFragment).commitAllowingStateLoss();
    }
}
