/*
 * Shows a full-screen-height, bottom-gravity dialog of room contribution rankings, with three
 * pages in a view pager driven by a three-button radio group. showContribution displays it and
 * stores the room id, message type, ranking kind, owner info and role; onActivityCreated later
 * builds the pages from those values. Each page is a ContributionFragment configured through an
 * argument bundle, taken from piaoTabs or flowerTabs depending on contributionType. A -15 event
 * carries a user id, which is looked up in UserInfoCache either at once or through onResult, and
 * then shown in a user card. ContributionCheckListener and ContributionPageListener keep tabs and
 * pages in step through the package-visible fields.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.rtmplive.callback.StateListener;
import com.quavovo.rtmplive.fragment.ContributionFragment;
import com.quavovo.rtmplive.model.ContributionDialogBean;

import java.util.ArrayList;

/**
 * 贡献榜
 */
public class ContributionDialog extends DialogFragment implements View.OnClickListener,
        EventDispatcher.EventCallback, UserInfoCache.UserInfoCallback {
    private View rootView;
    private Context activity;

    /**
     * Three ranking pages built against ApiUrls.roomRankUrl with mType_show 1, used when
     * contributionType is 1.
     */
    private ArrayList<Fragment> piaoTabs;
    /**
     * Three ranking pages built against ApiUrls.roomFlowerRankUrl with mType_show 2, used for any
     * other contributionType.
     */
    private ArrayList<Fragment> flowerTabs;
    private ContributionPagerAdapter pagerAdapter;
    ViewPager viewPager;
    RadioGroup tabGroup;
    private int roomId;
    private int messageType;
    /**
     * Index of the last selected page, written by ContributionPageListener.
     */
    int selectedPage;
    /**
     * Tab buttons and their underline indicators, indexed like the pager pages 0 to 2 and filled
     * in onActivityCreated.
     */
    RadioButton[] tabButtons = new RadioButton[3];
    ImageView[] tabIndicators = new ImageView[3];
    /**
     * 1 selects the piaoTabs pages with the piao labels, and 2 selects flowerTabs with the flower
     * labels; set by showContribution.
     */
    private int contributionType;
    private StateListener visibilityListener;
    private int userRole;
    private KRoomUserInfo ownerInfo;
    private UserInfoCardPopup userCardHelper;
    /**
     * Uid from the latest -15 event; onResult ignores cache results for any other user.
     */
    private int targetUid;
    private String urlFirst = "";
    private String urlSecond = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A retained instance keeps the tab lists across configuration changes, so the null checks
        // in onActivityCreated build the pages only once per dialog object.
        setRetainInstance(true);
        setCancelable(true);
        // 注册 -15 事件的回调
        EventDispatcher.getInstance().register(this, new int[]{-15});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消事件回调
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(true);
        // A transparent window background, bottom gravity and full screen height let the inflated
        // layout define what is visible; the ContributionDialogStyle window animation is set here
        // as well.
        Window w = getDialog().getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0x00000000));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenHeight(getContext()));
        w.getAttributes().windowAnimations = R.style.ContributionDialogStyle;
        rootView = inflater.inflate(R.layout.dialog_contribution, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        userCardHelper = new UserInfoCardPopup(getActivity());
        // A click that reaches the root view itself dismisses the dialog through onClick.
        rootView.setOnClickListener(this);

        // Page i gets type 1 when i is 0 and i + 2 otherwise, so the three pages request types 1,
        // 3 and 4; rid and mType are the values stored by showContribution.
        if (piaoTabs == null) {
            piaoTabs = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                ContributionFragment fragment = new ContributionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrls.roomRankUrl);
                if (i == 0)
                    bundle.putInt("type", 1);
                else
                    bundle.putInt("type", i + 2);
                bundle.putInt("rid", roomId);
                bundle.putInt("mType", messageType);
                bundle.putInt("mType_show", 1);
                fragment.setArguments(bundle);
                piaoTabs.add(fragment);
            }
        }
        // Same scheme as the block above, using the flower ranking URL and mType_show 2.
        if (flowerTabs == null) {
            flowerTabs = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                ContributionFragment fragment = new ContributionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrls.roomFlowerRankUrl);
                if (i == 0)
                    bundle.putInt("type", 1);
                else
                    bundle.putInt("type", i + 2);
                bundle.putInt("rid", roomId);
                bundle.putInt("mType", messageType);
                bundle.putInt("mType_show", 2);
                fragment.setArguments(bundle);
                flowerTabs.add(fragment);
            }
        }

        // A contributionType of 1 picks piaoTabs; any other value picks flowerTabs.
        pagerAdapter = new ContributionPagerAdapter(getChildFragmentManager(), contributionType == 1 ? piaoTabs : flowerTabs);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.dialog_contribution_gp);
        tabGroup.setOnCheckedChangeListener(new ContributionCheckListener(this));

        tabButtons[0] = (RadioButton) rootView.findViewById(R.id.dialog_contribution_this);
        tabButtons[1] = (RadioButton) rootView.findViewById(R.id.dialog_contribution_week);
        tabButtons[2] = (RadioButton) rootView.findViewById(R.id.dialog_contribution_montu);

        tabIndicators[0] = (ImageView) rootView.findViewById(R.id.dialog_contribution_this_line);
        tabIndicators[1] = (ImageView) rootView.findViewById(R.id.dialog_contribution_week_line);
        tabIndicators[2] = (ImageView) rootView.findViewById(R.id.dialog_contribution_month_line);

        // Labels are formatted only for types 1 and 2; any other value keeps the layout's own
        // text.
        if (contributionType == 1) {
            tabButtons[0].setText(String.format(activity.getString(R.string.piao_contribution), activity.getString(R.string.this2)));
            tabButtons[1].setText(String.format(activity.getString(R.string.piao_contribution), activity.getString(R.string.week)));
            tabButtons[2].setText(String.format(activity.getString(R.string.piao_contribution), activity.getString(R.string.month)));
        } else if (contributionType == 2) {
            tabButtons[0].setText(String.format(activity.getString(R.string.flower_contribution), activity.getString(R.string.this2)));
            tabButtons[1].setText(String.format(activity.getString(R.string.flower_contribution), activity.getString(R.string.week)));
            tabButtons[2].setText(String.format(activity.getString(R.string.flower_contribution), activity.getString(R.string.month)));
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.dialog_contribution_vp);
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count of 3, so every page stays attached while
        // swiping between them.
        viewPager.setOffscreenPageLimit(piaoTabs.size());
        viewPager.setOnPageChangeListener(new ContributionPageListener(this));
    }

    @Override
    public void onEvent(EventDispatcher.ResponseEvent rsp) {
        switch (rsp.requestId) {
            case -15:  // extraInfo 为 ContributionDialogBean
                if (rsp.success) {
                    ContributionDialogBean extraInfo = (ContributionDialogBean) rsp.extraInfo;
                    targetUid = extraInfo.getUid();
                    // getUserInfo returns the cached info at once when it has it; otherwise the
                    // result arrives later through onResult, which checks it against targetUid.
                    UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(targetUid, this, null, true, true);
                    if (userInfo != null) {
                        showUserInfo(userInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(boolean success, UserInfo userInfo, Object extra) {
        // A newer -15 event replaces targetUid, so a late result for an earlier user is dropped.
        if (success && userInfo != null && userInfo.uid == targetUid) {
            showUserInfo(userInfo);
        }
    }

    private void showUserInfo(UserInfo userInfo) {
        // Builds a minimal KRoomUserInfo from the cached UserInfo, carrying avatar, nick, uid and
        // identity, for the card popup.
        KRoomUserInfo cardUser = new KRoomUserInfo();
        cardUser.setAvatar(userInfo.headImg);
        cardUser.setNick(userInfo.nick);
        cardUser.setUid(userInfo.uid);
        KRoomUserInfo.Propers prop = new KRoomUserInfo.Propers();
        prop.setIdentity(userInfo.getIdentity());
        prop.setIdenurl(userInfo.getIdentity_icon());
        cardUser.setPropers(prop);

        // The card is centred over rootView and uses ownerInfo and userRole from
        // showContribution.
        userCardHelper.showCard(rootView, Gravity.CENTER, 0, 0, cardUser, ownerInfo, userRole);
    }

    @Override
    public void onClick(View v) {
        // Only a click on the root itself dismisses; clicks handled by child views do not arrive
        // here.
        if (v == rootView) {
            dismiss();
        }
    }

    public void showContribution(FragmentManager manager, int showRoomId, int mType, int selectType,
                                 KRoomUserInfo ownerInfo, int userRole) {
        // isAdded prevents showing the same fragment again while it is already attached.
        if (!isAdded()) {
            // The show transaction is committed and carried out later, so the fields assigned next
            // are already set when onActivityCreated reads them.
            super.show(manager.beginTransaction(), "ContributionDialog");
            this.ownerInfo = ownerInfo;
            this.userRole = userRole;
            roomId = showRoomId;
            messageType = mType;
            contributionType = selectType;
            // The listener hears true on show and false in onDestroyView.
            if (visibilityListener != null) {
                visibilityListener.onStateChanged(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (visibilityListener != null) {
            visibilityListener.onStateChanged(false);
        }
    }

    public int getContributionType() {
        return contributionType;
    }

    public void setVisibilityListener(StateListener callback) {
        visibilityListener = callback;
    }

    /**
     * Serves a fixed list of page fragments; the list chosen in onActivityCreated decides which
     * ranking kind the pager shows.
     */
    class ContributionPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public ContributionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }
    }
}
