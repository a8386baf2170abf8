/*
 * Shows the follow or fan list of one user by hosting a UserFocusFragment, passing the uid and
 * list type from the launching intent to it as fragment arguments. The fragment is created only on
 * first launch; after recreation the framework restores it and the activity only looks it up
 * again.
 */
package com.quavovo.kushow.ui.activity.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.ui.fragment.UserFocusFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class UserFocusFansActivity extends BasicActivity{
    private UserFocusFragment fragment;
    
    private int uid;
    private int type;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_work);
		uid = getIntent().getIntExtra("extra_uid", 0);
		// Type 1 picks the focus title and any other value picks the fans title; a missing extra
		// defaults to 1.
		type = getIntent().getIntExtra("extra_type", 1);
		// A missing or non-positive uid closes the screen before any title or fragment is set up.
		if(uid <= 0){
			finish();
		}else{
            int titleRes = type == 1? R.string.focus : R.string.fans;
	        TitleBarHelper.setup(getToolbar(), this, titleRes, backClickListener);
	        if(savedInstanceState == null){
	            addFragment();
	        }else{
	            fragment = (UserFocusFragment) getSupportFragmentManager().findFragmentById(R.id.main_frmContent);
	        }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void addFragment(){
    	FragmentManager manager = getSupportFragmentManager();
    	FragmentTransaction trans = manager.beginTransaction();
        fragment = new UserFocusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_uid", uid);
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        trans.add(R.id.main_frmContent, fragment);
        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }
}
