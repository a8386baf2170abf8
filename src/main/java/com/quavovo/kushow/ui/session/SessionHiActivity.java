package com.quavovo.kushow.ui.session;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.db.ChatSessionDb;
import com.quavovo.kushow.fragment.MessageListFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class SessionHiActivity extends BasicActivity {

	private FragmentManager fragmentManager = null;
	private FragmentTransaction transaction = null;
	private int sessionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_hi);
		TitleBarHelper.setup(getToolbar(), this, R.string.say_hi, backClickListener);
		// A re-created screen keeps its restored fragment.
		if (savedInstanceState == null) {
			addHiFragment();
		}
		readSessionId();

	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private void addHiFragment() {
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		MessageListFragment hiFragment = new MessageListFragment(1);
		transaction.add(R.id.main_layout, hiFragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void readSessionId() {
		sessionId = getIntent().getIntExtra("extra_session_id", 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ChatSessionDb.getInstance(getApplicationContext()).setUnreadCount(sessionId, 0);
	}
	
	
	
}
