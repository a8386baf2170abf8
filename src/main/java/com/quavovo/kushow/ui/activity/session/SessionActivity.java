/*
 * Hosts the message list under a titled toolbar, with the fragment placed in the main content
 * container.
 */
package com.quavovo.kushow.ui.activity.session;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.fragment.MessageListFragment;
import com.quavovo.kushow.util.TitleBarHelper;

/**
 * Shows a MessageListFragment with no extras; the fragment is added on first creation only.
 */
public class SessionActivity extends BasicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);
        TitleBarHelper.setup(getToolbar(), this, R.string.session, backClickListener);
		// A restored activity already has its fragment back from saved state, so adding here would
		// put a second list on top.
		if (savedInstanceState == null) {
			addFragment();
		}
	}
	
    private void addFragment(){
    	FragmentManager manager = getSupportFragmentManager();
    	FragmentTransaction trans = manager.beginTransaction();
    	MessageListFragment sessionFragment = new MessageListFragment();
    	trans.add(R.id.main_frmContent, sessionFragment);
        // The add still goes through if state was already saved, but it may then be missing after
        // a later restore.
        trans.commitAllowingStateLoss();
    }
}
