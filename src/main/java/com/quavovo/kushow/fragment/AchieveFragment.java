/*
 * Shows a profile's achievements: level, a strip of received gifts, a strip of medals, and, for
 * streamers, a contribution section with the top three supporters. The fragment subscribes to the
 * GiftManager and MedalManager singletons when its activity is created and unsubscribes in
 * onDestroy. loadUserInfo starts both loads, and the listener callbacks replace the gifts and
 * medals lists and rebuild the strips. Streamer data arrives separately through bindShowerInfo,
 * which may run before the views are found, hence its null checks.
 */
package com.quavovo.kushow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.MedalActivity;
import com.quavovo.kushow.activity.UserGiftActivity;
import com.quavovo.kushow.api.MedalManager;
import com.quavovo.kushow.callback2.RefreshListener;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.util.ShowerIconBinder;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.model.Medal;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.video.me.MeGiftItemView;
import com.quavovo.rtmplive.activity.ContributionActivity;
import com.quavovo.rtmplive.model.ShowerInfoBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class AchieveFragment extends BaseListFragment implements View.OnClickListener, RefreshListener, MedalManager.MedalListener,
                                                            GiftManager.GiftListener {

    private RelativeLayout enterRank;
    private RelativeLayout enterShowerRank;
    private RelativeLayout enterGift;
    private RelativeLayout enterMedal;
    private UserInfo userInfo;
    private int userId;
    private int myUid;
    private ArrayList<FriendsSongMenuGiftItem> gifts;
    private ArrayList<Medal> medals;
    /**
     * The number of gift or medal icons that fit across the screen; both strips are cut to this
     * count.
     */
    private int maxItems;
    private LinearLayout giftContainer;
    private LinearLayout medalContainer;
    private View giftLine;
    private View medalLine;
    private TextView giftCountTv;
    private TextView medalCountTv;
    private TextView whoRankTv;
    private TextView levelTv;

    private TextView showerRankTv;
    private ImageView rankNextIv;
    private ImageView showerRankNextIv;
    private LinearLayout contributionLl;
    private RelativeLayout contribution;
    /**
     * Slots for the first, second and third supporter, filled in findViews.
     */
    private RoundImageView[] topDevoteViews = new RoundImageView[3];
    private int[] rankColors = new int[]{0xFFF6B226, 0xFFFA7705, 0xFFFF352F};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_achieve, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are registered before loadUserInfo starts the requests, so their results are
        // not missed.
        GiftManager.getInstance().addListener(this);
        MedalManager.getInstance().addListener(this);
        // The arguments must carry an Integer under this key; a missing value fails on unboxing.
        userId = (Integer)getArguments().getSerializable("extra_user_id");
        myUid = UserInfoCache.getInstance().getMyUserInfo().uid;

        if (! NetworkUtils.isNetworkConnected()) {
            MessageToast.showResource(getContext(), R.string.net_is_invalid_tip);
        }

        gifts = new ArrayList<FriendsSongMenuGiftItem>();
        medals = new ArrayList<Medal>();
        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        int giftItemWidth = DisplayUtil.dpToPx(getContext(), 48.67f);
        // The usable width is divided by the per-item slot with integer division. On a 360 dp
        // screen, (360 - 26.67) / 48.67 ≈ 6.85, which gives about 6 items.
        maxItems = (screenWidth - DisplayUtil.dpToPx(getContext(), 26.67f)) / giftItemWidth;

        // findViews needs getView(), so this only works after onCreateView, and it must run before
        // bindClicks, which uses the views it finds.
        findViews();
        bindClicks();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The cached profile may be null here. The level text is then left unset, and the gift and
        // medal counts are not filled in later either.
        userInfo = UserInfoCache.getInstance().getUserInfo(userId, null, null);
        if (userInfo != null) {
            levelTv.setText(String.format(HSingApplication.getInstance().getString(R.string.level_d), userInfo.userLv));
        }

        GiftManager.getInstance().loadUserGiftRank(userId);
        MedalManager.getInstance().loadMedalList(userId);
    }

    /**
     * Called from outside with streamer data, possibly before onActivityCreated, which is why
     * every view is null-checked. The saved userInfo is replaced only when the bean carries one.
     */
    public void bindShowerInfo(ShowerInfoBean info) {
        UserInfo userInfo = info.getUserInfo();
        if (userInfo != null) {
            this.userInfo = userInfo;
            if (levelTv != null) {
                levelTv.setText(String.format(getContext().getString(R.string.level_d), this.userInfo.userLv));
            }
        }

        // The contribution section is shown only for a streamer (anchor flag 1) while the live
        // button is not hidden by app settings; otherwise it is hidden.
        if ((info.getLiveLevelInfo().getIsAnchor() == 1) && (AppControlModel.getModel().getLiveButton().getHidden() == 0)) {
            if (contributionLl != null) {
                contributionLl.setVisibility(View.VISIBLE);
            }

            // The supporter slots are only updated when the list request succeeded (ret 0) and the
            // list is present; otherwise they keep their current images.
            if ((info.getTopDevoteUsers().getRet() == 0) && (info.getTopDevoteUsers().getList() != null)) {
                ArrayList<UserInfo> list = info.getTopDevoteUsers().getList();
                for (int i = 0; i < topDevoteViews.length; i++) {
                    if (topDevoteViews[i] != null) {
                        // Slots past the end of the list get the placeholder icon and no rank
                        // badge. With two supporters, slots 0 and 1 get avatars with the FIRST and
                        // SECOND badges, and slot 2 gets the placeholder.
                        if (i < list.size()) {
                            UserInfo topUser = list.get(i);
                            ImageLoader.getInstance().displayImage(topUser.headImg, topDevoteViews[i],
                                                                   HSingApplication.contributionDisplayOptions);
                            topDevoteViews[i].setScale(true);
                            topDevoteViews[i].setAnchorIcon(topUser.getIdentity_icon());
                            if (i == 0) {
                                topDevoteViews[i].setRank(true, RoundImageView.AnchorRank.FIRST);
                            }
                            if (i == 1) {
                                topDevoteViews[i].setRank(true, RoundImageView.AnchorRank.SECOND);
                            }
                            if (i == 2) {
                                topDevoteViews[i].setRank(true, RoundImageView.AnchorRank.THIRD);
                            }
                        } else {
                            topDevoteViews[i].setImageResource(R.drawable.icn_contribution);
                            topDevoteViews[i].setRank(false, RoundImageView.AnchorRank.NONE);
                        }
                    }
                }

            }

            // The streamer level icon is only set when that request succeeded.
            if ((info.getLiveLevelInfo().getRet() == 0) && (showerRankTv != null)) {
                ShowerIconBinder.setShowerIcon(HSingApplication.getInstance(), info.getLiveLevelInfo().getLevel(),
                                               showerRankTv);
            }

        } else {
            if (contributionLl != null) {
                contributionLl.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from the singletons ends their reference to this fragment and stops later
        // callbacks.
        GiftManager.getInstance().removeListener(this);
        MedalManager.getInstance().removeListener(this);
    }

    /**
     * An empty list hides the strip and its divider and shows the "none obtained" text. Otherwise
     * the count text shows the profile's userGifts total, not the list size, and is left unchanged
     * when userInfo is null.
     */
    private void refreshGifts() {
        int count = gifts.size();
        if (count == 0) {
            giftContainer.setVisibility(View.GONE);
            giftCountTv.setText(R.string.no_obtain_gift);
            giftLine.setVisibility(View.GONE);
        } else {
            giftContainer.setVisibility(View.VISIBLE);
            if (userInfo != null) {
                giftCountTv.setText(String.valueOf(userInfo.userGifts));
            }
            giftLine.setVisibility(View.VISIBLE);
            renderGifts(count);
        }
    }

    private void renderGifts(int count) {
        // Example: 9 gifts with maxItems 6 shows only the first 6.
        if (count >= maxItems) {
            count = maxItems;
        }
        // Old views are cleared so a repeated refresh does not append duplicate icons.
        giftContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            FriendsSongMenuGiftItem item = gifts.get(i);
            // Each gift cell is 38.67 x 56 dp with a 10 dp right margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(getContext(), 38.67f),
                    DisplayUtil.dpToPx(getContext(), 56));
            lp.setMargins(0, 0, DisplayUtil.dpToPx(getContext(), 10), 0);
            MeGiftItemView itemView = new MeGiftItemView(getContext());
            itemView.setLayoutParams(lp);
            itemView.setCount(item.mAmount);
            itemView.setAvatar(item.mImage);
            giftContainer.addView(itemView);
        }
    }

    /**
     * Same rules as refreshGifts, using the profile's medalsCnt for the count text.
     */
    public void refreshMedals() {
        int count = medals.size();
        if (count == 0) {
            medalContainer.setVisibility(View.GONE);
            medalCountTv.setText(R.string.no_obtain_medal);
            medalLine.setVisibility(View.GONE);
        } else {
            medalContainer.setVisibility(View.VISIBLE);
            if (userInfo != null) {
                medalCountTv.setText(String.valueOf(userInfo.medalsCnt));
            }
            medalLine.setVisibility(View.VISIBLE);
            renderMedals(count);
        }
    }

    private void renderMedals(int count) {
        if (count >= maxItems) {
            count = maxItems;
        }
        medalContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            Medal medal = medals.get(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(getContext(), 38.67f),
                    DisplayUtil.dpToPx(getContext(), 38.67f));
            lp.setMargins(0, 0, DisplayUtil.dpToPx(getContext(), 10), 0);
            ImageView avatarIv = new ImageView(getContext());
            avatarIv.setLayoutParams(lp);
            // When the URL is empty no image is loaded, but the blank ImageView is still added and
            // takes its place in the strip.
            if (! TextUtils.isEmpty(medal.mUrl)) {
                ImageLoader.getInstance()
                        .displayImage(medal.mUrl, avatarIv, HSingApplication.medalDisplayOptions);
            }
            medalContainer.addView(avatarIv);
        }
    }

    private void bindClicks() {
        enterRank.setOnClickListener(this);
        enterShowerRank.setOnClickListener(this);
        enterGift.setOnClickListener(this);
        enterMedal.setOnClickListener(this);
        contribution.setOnClickListener(this);
    }

    private void findViews() {
        enterRank = (RelativeLayout)getView().findViewById(R.id.fragment_achieve_enter_rank);
        enterShowerRank = (RelativeLayout)getView().findViewById(R.id.fragment_achieve_enter_shower_rank);
        whoRankTv = (TextView)getView().findViewById(R.id.fragment_achieve_who_rank_tv);
        levelTv = (TextView)getView().findViewById(R.id.fragment_achieve_rank_tv);
        showerRankTv = (TextView)getView().findViewById(R.id.fragment_achieve_shower_rank_tv);
        rankNextIv = (ImageView)getView().findViewById(R.id.fragment_achieve_rank_next_iv);
        showerRankNextIv = (ImageView)getView().findViewById(R.id.fragment_achieve_shower_rank_next_iv);
        setupRankViews();

        enterGift = (RelativeLayout)getView().findViewById(R.id.fragment_achieve_enter_gift);
        enterMedal = (RelativeLayout)getView().findViewById(R.id.fragment_achieve_enter_medal);
        giftContainer = (LinearLayout)getView().findViewById(R.id.fragment_achieve_gift_llayout);
        medalContainer = (LinearLayout)getView().findViewById(R.id.fragment_achieve_medal_llayout);
        giftLine = getView().findViewById(R.id.fragment_achieve_gift_line);
        medalLine = getView().findViewById(R.id.fragment_achieve_medal_line);
        giftCountTv = (TextView)getView().findViewById(R.id.fragment_achieve_gift_count_tv);
        medalCountTv = (TextView)getView().findViewById(R.id.fragment_achieve_medal_count_tv);
        // The arrows that lead to rank pages are shown only on the user's own profile, matching
        // onClick, which only opens those pages in that case.
        if (userId == UserInfoCache.getInstance().getMyUserInfo().uid) {
            rankNextIv.setVisibility(View.VISIBLE);
            showerRankNextIv.setVisibility(View.VISIBLE);
        } else {
            rankNextIv.setVisibility(View.GONE);
            showerRankNextIv.setVisibility(View.GONE);
        }

        contributionLl = (LinearLayout)getView().findViewById(R.id.fragment_achieve_contribution_ll);
        contribution = (RelativeLayout)getView().findViewById(R.id.fragment_achieve_contribution);
        topDevoteViews[0] = (RoundImageView)getView().findViewById(R.id.fragment_achieve_contribution_iv1);
        topDevoteViews[1] = (RoundImageView)getView().findViewById(R.id.fragment_achieve_contribution_iv2);
        topDevoteViews[2] = (RoundImageView)getView().findViewById(R.id.fragment_achieve_contribution_iv3);
    }

    private void setupRankViews() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_achieve_contribution:
                Intent contributionIntent = new Intent(getActivity(), ContributionActivity.class);
                // The contribution page gets the viewed profile's id.
                contributionIntent.putExtra("uid", userId);
                startActivity(contributionIntent);
                break;
            case R.id.fragment_achieve_enter_shower_rank:
                // Viewing someone else's profile does nothing here.
                if (userId == UserInfoCache.getInstance().getMyUserInfo().uid) {
                    Intent liveRankIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                    liveRankIntent.putExtra("actionbar_title", getString(R.string.rank_explain));
                    liveRankIntent.putExtra("base_webview_url", ApiUrls.liveRankUrl);
                    startActivity(liveRankIntent);
                }
                break;
            case R.id.fragment_achieve_enter_rank:
                if (userId == UserInfoCache.getInstance().getMyUserInfo().uid) {
                    Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("actionbar_title", getString(R.string.rank_explain));
                    intent.putExtra("base_webview_url", ApiUrls.rankUrl);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_achieve_enter_gift:
                Intent giftIntent = new Intent(getActivity(), UserGiftActivity.class);
                // The key is filled with the viewed profile's userId. The currently loaded list is
                // passed as it stands, so it may still be empty if the load has not finished.
                giftIntent.putExtra("extra_my_uid", userId);
                giftIntent.putExtra("extra_gift_list", gifts);
                getActivity().startActivity(giftIntent);
                break;
            case R.id.fragment_achieve_enter_medal:
                Intent medalIntent = new Intent(getActivity(), MedalActivity.class);
                medalIntent.putExtra("extra_my_uid", userId);
                medalIntent.putExtra("extra_medal_list", medals);
                getActivity().startActivity(medalIntent);
                break;
            default:
                break;
        }
    }

    /**
     * This fragment only reacts to user rank and medal list results; the other listener events are
     * ignored.
     */
    @Override
    public void onGiftMenuLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> giftlist, ArrayList<FriendsSongMenuGiftItem> privilegeGiftList) {

    }

    @Override
    public void onGiftSent(int retCode, JSONObject result, int uid, int giftId, int giftAmount) {

    }

    @Override
    public void onRankLoaded(boolean success, ArrayList<FriendsSongGiftItem> list) {

    }

    @Override
    public void onUserRankLoaded(boolean success, ArrayList<FriendsSongMenuGiftItem> giftlist, int sentGiftAmount, int receivedGiftAmount) {
        // Results can arrive after the fragment has left its activity; touching views or context
        // then would fail, so they are dropped.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // On failure the previous list and strip are kept. The sent and received amounts are not
        // used.
        if (success) {
            gifts.clear();
            gifts.addAll(giftlist);
            refreshGifts();
        }
    }

    @Override
    public void onMedalListLoaded(ArrayList<Medal> medalList, ArrayList<Medal> mMedalList) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        medals.clear();
        medals.addAll(medalList);
        refreshMedals();
    }

    @Override
    public void onRefresh() {
        // Offline, only a toast is shown and the current data stays on screen.
        if (NetworkUtils.isNetworkConnected()) {
            loadUserInfo();
        } else {
            MessageToast.showResource(getContext(), R.string.net_is_invalid_tip);
        }
    }

}
