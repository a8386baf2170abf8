package com.quavovo.kushow.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.fragment.MeFragment;
import com.quavovo.kushow.fragment.MessageListFragment;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.task.AdListFetchTask;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.task.HeadPhotoUploadTask;
import com.quavovo.kushow.ui.userspace.UploadWorkFragment;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.views.BottomTab;
import com.quavovo.kushow.views.SegmentedTitleLayout;
import com.quavovo.kushow.views.video.VideoTypePopup;
import com.quavovo.rtmplive.fragment.LiveShowListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The hub after login. The bottom tabs are the feeds, the live list (only when the display
 * configuration shows the live button), the messages and me. The feeds tab has one title tab per
 * TabInfoBean of AppControlModel; each dropdown item is one video list. Extras: extra_tab_position
 * (bottom tab), extra_square_tab_position (title tab of the feeds), extra_is_show_ad and
 * "need_upload _portrait".
 */
public class MainActivity extends BasicActivity implements BottomTab.TabAdapter,
        BottomTab.OnTabClickListener, SegmentedTitleLayout.OnTabSelectedListener,
        View.OnClickListener, EventDispatcher.EventCallback {

    private static final int TAB_SQUARE = 0;
    private static final int TAB_LIVE = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_ME = 3;
    /** Not a page: opens the chooser of new content (short video, dub, live show, MV). */
    private static final int TAB_NEW = 4;
    private static final int[] TAB_TITLES = {R.string.main_tab_square, R.string.main_tab_live,
            R.string.main_tab_message, R.string.main_tab_me, R.string.main_tab_new};

    private BottomTab bottomTab;
    private SegmentedTitleLayout titleLayout;
    private AppControlModel model;
    /** The kind (TAB_*) of each bottom tab, in order. */
    private final ArrayList<Integer> tabs = new ArrayList<>();
    /** Created once each and kept, hidden while another is shown. */
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private Fragment current;
    private int currentTab;
    private VideoTypePopup videoTypePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        model = AppControlModel.getModel();

        tabs.add(TAB_SQUARE);
        if (model.getLiveButton().getHidden() == 0) {
            tabs.add(TAB_LIVE);
        }
        tabs.add(TAB_NEW);
        tabs.add(TAB_MESSAGE);
        tabs.add(TAB_ME);

        titleLayout = (SegmentedTitleLayout) findViewById(R.id.main_title_layout);
        titleLayout.bindTabs(model, this, this);
        bottomTab = (BottomTab) findViewById(R.id.main_bottom_tab);
        bottomTab.setOnTabClickListener(this);
        bottomTab.setAdapter(this);

        // 9502: a newer video in the focus feed (true) or the feed was seen (false).
        EventDispatcher.getInstance().register(this, new int[]{9502});

        Intent intent = getIntent();
        // The portrait chosen while signing up is sent once the account is in.
        if (intent.getBooleanExtra("need_upload _portrait", false)) {
            new HeadPhotoUploadTask().uploadPortrait();
        }
        // After a start or a login the saved ad that is due shows over the main screen, and the ad
        // list is fetched, so the next start can show the new ones.
        if (intent.getBooleanExtra("extra_is_show_ad", false)) {
            startActivity(new Intent(this, com.quavovo.kushow.activity.AdsActivity.class));
            ExecutorManager.getInstance().executeShort(new AdListFetchTask());
        }
        showTabs(intent);
        openPendingRoute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTabs(intent);
        openPendingRoute();
    }

    /** The screen a push message asked for while the app was not up or not logged in (ActivityUtil.openShowOrRoute). */
    private void openPendingRoute() {
        HSingApplication app = HSingApplication.getInstance();
        if (app.getPendingRoute() != null) {
            ActivityUtil.startActivityByClassName(this, app.getPendingRoute(), app.getPendingIntent());
            app.setPendingRoute(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregister(this);
    }

    private void showTabs(Intent intent) {
        int position = intent.getIntExtra("extra_tab_position", 0);
        if (position < 0 || position >= tabs.size()) {
            position = 0;
        }
        // A title tab of the feeds, e.g. 2 after a work was published; it is marked selected.
        int squarePosition = intent.getIntExtra("extra_square_tab_position", titleLayout.getPosition());
        List<AppControlModel.TabInfoBean> infos = model.getTabInfo();
        if (infos != null && squarePosition >= 0 && squarePosition < infos.size()) {
            titleLayout.selectTab(infos.get(squarePosition).getId());
        }
        bottomTab.setCurrentItem(position);
        onTabSelected(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getTitle(int position) {
        return getString(TAB_TITLES[tabs.get(position)]);
    }

    @Override
    public int getIconRes(int position) {
        return 0;
    }

    @Override
    public int getBackgroundRes(int position) {
        return 0;
    }

    @Override
    public int getTextAppearance(int position) {
        return R.style.MainTabText;
    }

    @Override
    public void onTabSelected(int position) {
        int kind = tabs.get(position);
        if (kind == TAB_NEW) {
            if (videoTypePopup == null) {
                videoTypePopup = new VideoTypePopup(this);
            }
            videoTypePopup.showAtLocation(bottomTab, Gravity.BOTTOM, 0, 0);
            bottomTab.setCurrentItem(currentTab);
            return;
        }
        currentTab = position;
        titleLayout.setVisibility(kind == TAB_SQUARE ? View.VISIBLE : View.GONE);
        switch (kind) {
            case TAB_SQUARE:
                showFeed(titleLayout.getPosition());
                break;
            case TAB_LIVE:
                if (!fragments.containsKey("live")) {
                    Bundle args = new Bundle();
                    args.putString("url", ApiUrls.liveUrl);
                    fragments.put("live", newFragment(new LiveShowListFragment(), args));
                }
                showFragment(fragments.get("live"));
                break;
            case TAB_MESSAGE:
                if (!fragments.containsKey("message")) {
                    fragments.put("message", new MessageListFragment());
                }
                showFragment(fragments.get("message"));
                break;
            default:
                if (!fragments.containsKey("me")) {
                    Bundle args = new Bundle();
                    // The task badge shows until the tasks were looked at today (yyMMdd).
                    String today = new SimpleDateFormat("yyMMdd").format(new Date());
                    args.putBoolean("is_show_new_task",
                            !today.equals(AppPreferences.getInstance().getMyTaskDate()));
                    fragments.put("me", newFragment(new MeFragment(), args));
                }
                showFragment(fragments.get("me"));
                break;
        }
    }

    private static Fragment newFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the list of the title tab at position, for the dropdown item that tab holds. */
    private void showFeed(int position) {
        List<AppControlModel.TabInfoBean> infos = model.getTabInfo();
        if (infos == null || position >= infos.size()) {
            return;
        }
        AppControlModel.TabInfoBean info = infos.get(position);
        int item = titleLayout.getItemPosition(position);
        if (info.getItems() == null || item >= info.getItems().size()) {
            return;
        }
        String key = "feed_" + info.getId() + "_" + item;
        if (!fragments.containsKey(key)) {
            Bundle args = new Bundle();
            args.putSerializable("extra_item_bean", info.getItems().get(item));
            fragments.put(key, newFragment(new UploadWorkFragment(), args));
        }
        showFragment(fragments.get(key));
    }

    private void showFragment(Fragment fragment) {
        if (fragment == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            current.setUserVisibleHint(false);
            ft.hide(current);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.main_frmContent, fragment);
        }
        ft.commitAllowingStateLoss();
        current = fragment;
        fragment.setUserVisibleHint(true);
    }

    @Override
    public void onTabChanged(int selectedTabId) {
        // Before the first tab is shown, showTabs shows it.
        if (current != null && tabs.get(currentTab) == TAB_SQUARE) {
            showFeed(titleLayout.getPosition());
        }
    }

    /** A dropdown item of the selected title tab: its tag is the item's index. */
    @Override
    public void onClick(View v) {
        int position = titleLayout.getPosition();
        int item = (Integer) v.getTag();
        titleLayout.setItemPosition(position, item);
        titleLayout.setTitle(position, model.getTabInfo().get(position).getItems().get(item).getItemTitle());
        showFeed(position);
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent event) {
        if (event.requestId == 9502 && event.extraInfo instanceof Boolean) {
            titleLayout.showRedDot((Boolean) event.extraInfo);
        }
    }
}
