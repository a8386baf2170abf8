/*
 * Shows one video's header (cover, name with uploader nick, and chorus count) above two tabs of MV
 * lists, "hot" and "new". Each tab is its own MVListFragment, and the fragments differ only by
 * their arguments. Taps on the header open the work detail, the uploader's space or the chorus
 * download screen, each carrying the video item or its uid. The activity registers with
 * EventDispatcher for event -40 and finishes when that event arrives. It unregisters in onDestroy.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.video.ChorusDownloadActivity;
import com.quavovo.kushow.ui.fragment2.MVListFragment;
import com.quavovo.kushow.util.NumberFormatUtil;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.SpaceTabLayout;

public class MVListActivity extends BasicActivity implements View.OnClickListener,
        EventDispatcher.EventCallback, SpaceTabLayout.OnTabClickListener {

    private View starInfoLayout;
    private RoundImageView starAvatar;
    private TextView workNameView;
    private TextView joinTimeView;
    private TextView joinCountView;

    private SpaceTabLayout tabLayout;
    private VideoItem videoItem;
    private MVListFragment hotFragment;
    private MVListFragment newFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mvlist);
        TitleBarHelper.setup(getToolbar(),this,R.string.mv_work,backClickListener);
        // videoItem stays null when the intent lacks the "extra_data" extra; the header below is
        // filled only when it is present.
        if (getIntent()!=null){
            this.videoItem= (VideoItem) getIntent().getSerializableExtra("extra_data");
        }
        EventDispatcher.getInstance().register(this, new int[]{-40});
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
    }

    private void initViews() {
        starInfoLayout=findViewById(R.id.mv_star_info_layout);
        starAvatar= (RoundImageView) findViewById(R.id.mv_star_iv);
        workNameView= (TextView) findViewById(R.id.mv_work_name_tv);
        joinTimeView=(TextView) findViewById(R.id.mv_join_time_tv);
        joinCountView= (TextView) findViewById(R.id.mv_join_tv);

        if (videoItem!=null){
            ImageLoader.getInstance().displayImage(videoItem.getCover_img(), starAvatar,
                    HSingApplication.avatarDisplayOptions);
            // Falls back to mUserInfo.nick when the item's own nick is empty.
            String nick = TextUtils.isEmpty(videoItem.getUserNick()) ? videoItem.mUserInfo.nick
                    : videoItem.getUserNick();
            workNameView.setText(videoItem.getName()+" - "+nick);
            // The chorus count goes through NumberFormatUtil.formatCount before it is placed into
            // the people_in_play2 format string.
            joinTimeView.setText(String.format(getString(R.string.people_in_play2), NumberFormatUtil.formatCount(videoItem.getChorusCount())));
        }

        starInfoLayout.setOnClickListener(this);
        starAvatar.setOnClickListener(this);
        joinCountView.setOnClickListener(this);

        tabLayout= (SpaceTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setAdapter(new TabTitleAdapter());
        tabLayout.setOnTabClickListener(this);
        // Opens on the first tab, the hot list.
        showTab(0);
    }

    /**
     * Supplies two tab titles whose positions match showTab: 0 is hottest and 1 is newest.
     */
    private class TabTitleAdapter implements SpaceTabLayout.TabAdapter{

        String [] titles=new String[]{getString(R.string.hotest),getString(R.string.newest)};

        @Override
        public CharSequence getTabTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Each fragment is created once with its arguments, the other tab is hidden, and the chosen
     * one is added if needed and then shown. Switching tabs therefore keeps each list's state
     * instead of rebuilding it. Position 0 means hot; any other position means new.
     */
    private void showTab(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (position == 0) {
            if (hotFragment==null){
                hotFragment = new MVListFragment();
                Bundle bundle=new Bundle();
                // MVListFragment reads these keys; the hot and new tabs differ only in the id
                // value and the action name.
                bundle.putInt("extra_new_id", 11);
                bundle.putInt("extra_mv_id",videoItem.getId());
                bundle.putString("extra_action","idol.getHotMV");
                hotFragment.setArguments(bundle);
            }
            if (newFragment!=null){
                ft.hide(newFragment);
            }
            // A fragment that is already attached is only shown again, never added a second time.
            if (!hotFragment.isAdded()) {
                ft.add(R.id.main_frmContent, hotFragment);
            }
            ft.show(hotFragment);
        } else {
            if (newFragment==null){
                newFragment = new MVListFragment();
                Bundle bundle=new Bundle();
                bundle.putInt("extra_new_id", 10);
                bundle.putInt("extra_mv_id",videoItem.getId());
                bundle.putString("extra_action","idol.getNewMV");
                newFragment.setArguments(bundle);
            }
            if (hotFragment!=null){
                ft.hide(hotFragment);
            }
            if (!newFragment.isAdded()) {
                ft.add(R.id.main_frmContent, newFragment);
            }
            ft.show(newFragment);
        }
        // commitAllowingStateLoss lets tab switches commit even after state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onTabClick(int position) {
        showTab(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Opens the work detail for the whole video item.
            case R.id.mv_star_info_layout:{
                Intent intent=new Intent(this,WorkDetailActivity.class);
                intent.putExtra("video",videoItem);
                startActivity(intent);
            }break;
            // Opens the space of the user who owns the video, passing the uid.
            case R.id.mv_star_iv:{
                Intent intent=new Intent(this,UserSpaceActivity.class);
                intent.putExtra("extra_uid",videoItem.getUid());
                startActivity(intent);
            }break;
            // Opens the chorus download screen with the same video item under "extra_data".
            case R.id.mv_join_tv:{
                Intent intent=new Intent(this, ChorusDownloadActivity.class);
                intent.putExtra("extra_data",videoItem);
                startActivity(intent);
            }break;
        }
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        switch (event.requestId){
            // The only event this activity registers for, so it finishes when that event is
            // dispatched.
            case -40:{
                finish();
            }break;
        }
    }
}
