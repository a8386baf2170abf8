/*
 * Shows one user's works by hosting a UserWorksFragment that receives the uid from the launching
 * intent as its argument.
 */
package com.quavovo.kushow.ui.activity.me;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.ui.fragment.UserWorksFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class UserWorkActivity extends BasicActivity{
    private int uid;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_work);
        // The title bar is set before the uid check, so it is configured even when the activity is
        // about to finish.
        TitleBarHelper.setup(getToolbar(), this, R.string.works, backClickListener);
		uid = getIntent().getIntExtra("extra_uid", 0);
		if(uid <= 0){
			finish();
		}else if(savedInstanceState == null){
	        addFragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void addFragment(){
    	FragmentManager manager = getSupportFragmentManager();
    	FragmentTransaction trans = manager.beginTransaction();
        UserWorksFragment fragment = new UserWorksFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_uid", uid);
        fragment.setArguments(bundle);
        trans.add(R.id.main_frmContent, fragment);
        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }
}
