/*
 * Adds one VideoListFragment on first creation; after a state restore it returns early, since the
 * fragment manager restores the fragment already added.
 */
package com.quavovo.kushow.ui.activity;

import android.os.Bundle;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.ui.video.dub.VideoListFragment;
import com.quavovo.kushow.util.TitleBarHelper;

/**
 * The works made on one dub (extra_dub_id), newest first: a VideoListFragment asking for the
 * videos of that music id (GetNewByMusicId, request type 8).
 */
public class WorkListActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list);
        TitleBarHelper.setup(getToolbar(), this, R.string.dub_works, backClickListener);
        if (savedInstanceState != null) {
            return;
        }

        Bundle args = new Bundle();
        // A missing extra gives dub id 0, which is passed on unchanged.
        args.putInt("extra_dub_id", getIntent().getIntExtra("extra_dub_id", 0));
        // The request type 8 and the action name together tell the fragment which list to fetch.
        args.putInt("extra_new_id", 8);
        args.putString("extra_action", "GetNewByMusicId");
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.main_frmContent, fragment)
                .commitAllowingStateLoss();
    }
}
