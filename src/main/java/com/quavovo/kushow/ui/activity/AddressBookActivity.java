/*
 * Hosts a FindContactsFragment in the address book screen's content frame, under a title bar set
 * to the address book title with the shared back listener.
 */
package com.quavovo.kushow.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.fragment.FindContactsFragment;
import com.quavovo.kushow.util.TitleBarHelper;

public class AddressBookActivity extends BasicActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        TitleBarHelper.setup(getToolbar(),this,R.string.address_book,backClickListener);

        // The fragment is added only on first creation, because after a recreate the fragment
        // manager restores it from saved state and adding again would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }

        noOp();
    }

    private void noOp() {
        return;
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FindContactsFragment contactsFragment=new FindContactsFragment();
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of that transaction being dropped if the activity is later restored.
        fragmentManager.beginTransaction().add(R.id.address_book_frame,contactsFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}
