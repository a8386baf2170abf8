/*
 * Builds the profile tab from the cached own user info and keeps it current through two
 * asynchronous sources. ShowerInfoLoader results replace userInfo and liveLevelInfo and then call
 * refreshViews. TaskManager sign-in status decides whether the sign-in button can be clicked.
 * onActivityCreated registers the TaskManager listener, looks up the views once, draws the cached
 * data and starts the first reload; onResume and becoming visible repeat the reload and the
 * sign-in check. Each tile click opens its own screen, passing the uid where that screen needs it.
 */
package com.quavovo.kushow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.MedalActivity;
import com.quavovo.kushow.activity.UserGiftActivity;
import com.quavovo.kushow.api.TaskManager;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.AppControlModel;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.ui.activity.me.UserFocusFansActivity;
import com.quavovo.kushow.ui.activity.video.DraftBoxActivity;
import com.quavovo.kushow.util.ActivityUtil;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.AppPreferences;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.FocusBtn;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.rtmplive.activity.ContributionActivity;
import com.quavovo.rtmplive.model.ShowerInfoBean;
import com.quavovo.rtmplive.profile.ShowerInfoLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "me" tab. It shows the cached user's profile counts and, for anchors, the shower tab.
 * TaskManager reports sign-in results here and ShowerInfoLoader reports refreshed user and
 * live-level data.
 */
public class MeFragment extends BaseListFragment implements View.OnClickListener,
        TaskManager.TaskListener, ShowerInfoLoader.Callback {

    private View postLayout, incomeLayout;

    private RelativeLayout personMsgLayout;

    private RoundImageView avatarImage;

    private TextView nickText, uidText;

    private FocusBtn signInButton;

    private View workLayout, fanLayout, focusLayout, rankLayout;

    private TextView workCountText, fanCountText, focusCountText;

    private TextView rankText, giftText, medalText, moneyText;

    private View giftLayout, medalLayout, moneyLayout;

    private TextView draftText, taskText;

    private View draftLayout, taskLayout, showerLevelLayout;

    private LinearLayout showerTabLayout;

    private TextView showerLevelText, postText, incomeText;

    private ImageView taskNewImage;

    /**
     * Set from the is_show_new_task argument; while true the task badge is shown, and the first
     * task click clears it.
     */
    private boolean showNewTask = false;

    /**
     * Starts as the cached own user info and is replaced by each successful loader result that
     * carries a user; while null, the profile texts stay unfilled and user-specific clicks do
     * nothing.
     */
    private UserInfo userInfo;

    /**
     * Own uid, left at 0 when the cache has no user; it is the key for the loader request and the
     * filter for incoming results.
     */
    private int uid;

    /**
     * While null, refreshViews leaves the shower tab's visibility as the layout set it.
     */
    private ShowerInfoBean.LiveLevelInfo liveLevelInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Matched by removeListener in onDestroy, so the singleton stops calling back into this
        // fragment.
        TaskManager.getInstance().addListener(this);
        // getArguments() must be non-null: the fragment has to be created with an arguments Bundle
        // or this throws.
        showNewTask = getArguments().getBoolean("is_show_new_task", false);
        // findViews must come first, since bindClickListeners uses the views it assigns.
        findViews();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().removeListener(this);
    }

    /**
     * The sign-in button is left out on purpose: onSignInChecked attaches or removes its listener
     * depending on the sign-in status.
     */
    private void bindClickListeners() {
        personMsgLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        fanLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        draftLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
        showerLevelLayout.setOnClickListener(this);
    }

    /**
     * Besides looking up views, this reads the cached user and level data, draws them and asks the
     * loader for fresh data; getView() must already be non-null, so it can only run after
     * onCreateView.
     */
    private void findViews() {
        personMsgLayout = (RelativeLayout) getView().findViewById(
                R.id.fragment_me_person_msg_rlayout);
        avatarImage = (RoundImageView) getView().findViewById(R.id.fragment_me_avatar_riv);
        nickText = (TextView) getView().findViewById(R.id.fragment_me_nick_tv);
        uidText = (TextView) getView().findViewById(R.id.fragment_me_uid_tv);
        signInButton = (FocusBtn) getView().findViewById(R.id.fragment_me_signin_fb);
        workLayout = getView().findViewById(R.id.fragment_me_work_rlayout);
        fanLayout = getView().findViewById(R.id.fragment_me_fan_rlayout);
        focusLayout = getView().findViewById(R.id.fragment_me_focus_rlayout);
        rankLayout = getView().findViewById(R.id.fragment_me_rank_rlayout);
        giftLayout = getView().findViewById(R.id.fragment_me_gift_rlayout);
        medalLayout = getView().findViewById(R.id.fragment_me_medal_rlayout);
        moneyLayout = getView().findViewById(R.id.fragment_me_money_rlayout);
        draftLayout = getView().findViewById(R.id.fragment_me_draft_rlayout);
        taskLayout = getView().findViewById(R.id.fragment_me_task_rlayout);
        incomeLayout = getView().findViewById(R.id.fragment_me_income_rlayout);
        postLayout = getView().findViewById(R.id.fragment_me_post_rlayout);
        showerLevelLayout = getView().findViewById(R.id.fragment_me_shower_level_rlayout);
        // 作品个数
        workCountText = (TextView) workLayout.findViewById(R.id.fragment_me_work_count_tv);
        // 粉丝个数
        fanCountText = (TextView) fanLayout.findViewById(R.id.fragment_me_fan_count_tv);
        // 关注个数
        focusCountText = (TextView) focusLayout.findViewById(R.id.fragment_me_focus_count_tv);
        // 等级
        showerLevelText = (TextView) showerLevelLayout.findViewById(R.id.fragment_me_shower_level_tv);
        // 贡献值
        postText = (TextView) postLayout.findViewById(R.id.fragment_me_post_tv);
        // 收益
        incomeText = (TextView) incomeLayout.findViewById(R.id.fragment_me_income_tv);
        // 用户等级
        rankText = (TextView) rankLayout.findViewById(R.id.fragment_me_rank_tv);
        // 收到礼物
        giftText = (TextView) giftLayout.findViewById(R.id.fragment_me_gift_tv);
        // 勋章
        medalText = (TextView) medalLayout.findViewById(R.id.fragment_me_medal_tv);
        // 我的钱包
        moneyText = (TextView) getView().findViewById(R.id.fragment_me_money_tv);
        // 草稿箱
        draftText = (TextView) getView().findViewById(R.id.fragment_me_draft_tv);
        // 我的任务
        taskText = (TextView) getView().findViewById(R.id.fragment_me_task_tv);
        // 任务提示
        taskNewImage = (ImageView) getView().findViewById(R.id.fragment_me_task_new_iv);
        // With the flag false the badge keeps the visibility set in the layout.
        if (showNewTask) {
            taskNewImage.setVisibility(View.VISIBLE);
        }
        showerTabLayout = (LinearLayout) getView().findViewById(R.id.fragment_me_tab_one);
        // When the cache returns null, uid stays 0, and that 0 is used for the level lookup and
        // the request below.
        userInfo = UserInfoCache.getInstance().getMyUserInfo();
        if (userInfo != null) {
            uid = userInfo.uid;
        }
        // Reading the cached level first lets refreshViews draw the shower tab before the request
        // below returns.
        liveLevelInfo = ShowerInfoLoader.getInstance().getLiveLevel(uid);
        refreshViews();
        // The two flags are OR-ed into one request; the reply comes back through onResult.
        ShowerInfoLoader.getInstance().requestUnionInfo(uid,
                ShowerInfoLoader.FLAG_FOUR | ShowerInfoLoader.FLAG_EIGHT, this);
    }

    /**
     * 刷新用户信息和主播信息
     */
    public void refreshViews() {
        // The two blocks are independent: user fields are drawn only when userInfo is set and the
        // shower tab only when liveLevelInfo is set, so a result carrying just one of them updates
        // just that part.
        if (userInfo != null) {
            ImageLoader.getInstance().displayImage(userInfo.headImg, avatarImage, HSingApplication.avatarDisplayOptions);
            avatarImage.setAnchorIcon(userInfo.getIdentity_icon());
            nickText.setText(userInfo.nick);
            // Each String.format call here fills one number into a resource text, e.g. uid 12345
            // is substituted into the uid_d text.
            uidText.setText(String.format(getString(R.string.uid_d), userInfo.uid));
            workCountText.setText(String.valueOf(userInfo.videoAmount));
            fanCountText.setText(String.valueOf(userInfo.fansNum));
            focusCountText.setText(String.valueOf(userInfo.focusCnt));
            rankText.setText(String.format(getString(R.string.kuxiu_rank_d), userInfo.userLv));
            giftText.setText(String.format(getString(R.string.gift_d), userInfo.userGifts));
            medalText.setText(String.format(getString(R.string.medal_d), userInfo.getMedalsCnt()));
            moneyText.setText(R.string.balance);
            draftText.setText(R.string.draft_box);
            taskText.setText(R.string.my_task);

        }
        if (liveLevelInfo != null) {
            // The tab is shown only when both conditions hold: isAnchor is 1 and the app's live
            // button is not hidden (0). Any other combination, e.g. isAnchor 0, or hidden 1,
            // removes the tab with GONE.
            if(liveLevelInfo.getIsAnchor() == 1
                    && AppControlModel.getModel().getLiveButton().getHidden() == 0) {
                showerTabLayout.setVisibility(View.VISIBLE);
                showerLevelText.setText(String.format(getString(R.string.show_rank_d), liveLevelInfo.getLevel()));
                postText.setText(R.string.contribution);
                incomeText.setText(String.format(getString(R.string.income), liveLevelInfo.getTotalTicketCount()));
            } else {
                showerTabLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 各个按钮的监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through: the person-info tile and the works tile both open the user's space.
            case R.id.fragment_me_person_msg_rlayout:
            case R.id.fragment_me_work_rlayout:
                // Without user info the click is ignored rather than opening a screen with no uid.
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                    intent.putExtra("extra_uid", userInfo.uid);
                    startActivity(intent);
                }
                break;
            // Reached only while onSignInChecked has attached this fragment as the button's
            // listener, that is, when not yet signed in.
            case R.id.fragment_me_signin_fb:
                TaskManager.getInstance().requestTask("signIn");
                break;
            case R.id.fragment_me_fan_rlayout:
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserFocusFansActivity.class);
                    intent.putExtra("extra_uid", userInfo.uid);
                    // The same activity serves fans and follows; extra_type 2 here and 1 for the
                    // focus tile select which list it shows.
                    intent.putExtra("extra_type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_me_focus_rlayout:
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserFocusFansActivity.class);
                    intent.putExtra("extra_uid", userInfo.uid);
                    intent.putExtra("extra_type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_me_rank_rlayout:
                Intent rankIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                rankIntent.putExtra("actionbar_title", getString(R.string.rank_explain));
                rankIntent.putExtra("base_webview_url", ApiUrls.rankUrl);
                startActivity(rankIntent);
                break;
            case R.id.fragment_me_gift_rlayout:
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserGiftActivity.class);
                    intent.putExtra("extra_my_uid", userInfo.uid);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.fragment_me_medal_rlayout:
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), MedalActivity.class);
                    intent.putExtra("extra_my_uid", userInfo.uid);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.fragment_me_shower_level_rlayout:
                Intent liveRankIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                liveRankIntent.putExtra("actionbar_title", getString(R.string.rank_explain));
                liveRankIntent.putExtra("base_webview_url", ApiUrls.liveRankUrl);
                startActivity(liveRankIntent);
                break;
            case R.id.fragment_me_post_rlayout:
                Intent contributionIntent = new Intent(getActivity(), ContributionActivity.class);
                // Uses the uid field rather than userInfo, so with no cached user this passes 0.
                contributionIntent.putExtra("uid", uid);
                startActivity(contributionIntent);
                break;
            case R.id.fragment_me_income_rlayout:
                Intent incomeIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                incomeIntent.putExtra("base_webview_url", ApiUrls.earningsUrl);
                startActivity(incomeIntent);
                break;
            case R.id.fragment_me_draft_rlayout:
                Intent draftIntent = new Intent(getActivity(), DraftBoxActivity.class);
                getActivity().startActivity(draftIntent);
                break;
            case R.id.fragment_me_task_rlayout:
                // Only the first task click after the badge appears takes this branch; later
                // clicks go straight to the web page.
                if (showNewTask) {
                    // yyMMdd gives a six-digit string of two-digit year, month and day, which is
                    // stored as the day the tasks were last viewed.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                    // 记录本次查看任务的日期
                    AppPreferences.getInstance().setMyTaskDate(sdf.format(new Date()));
                    taskNewImage.setVisibility(View.GONE);
                    // The flag is reset before clearNewTaskBadge, so the event it sends carries
                    // false.
                    showNewTask = false;
                    clearNewTaskBadge();
                }
                Intent taskIntent = new Intent(getActivity(), BaseWebViewActivity.class);
                taskIntent.putExtra("actionbar_title", getString(R.string.my_task));
                taskIntent.putExtra("base_webview_url", ApiUrls.taskUrl);
                startActivity(taskIntent);
                break;
            case R.id.fragment_me_money_rlayout:
                ActivityUtil.openWallet(getActivity());
                break;
        }
    }

    /**
     * Posts a successful response event with code 9500 whose extraInfo is the current showNewTask
     * value; its only caller resets that flag first, so listeners receive false.
     */
    private void clearNewTaskBadge() {
        EventDispatcher.ResponseEvent event = new EventDispatcher.ResponseEvent(9500);
        event.extraInfo = showNewTask;
        event.success = true;
        EventDispatcher.getInstance().post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUserVisibleHint(true) makes the same two requests, so a resume while the tab is
        // visible can request twice.
        reloadShowerInfo();
        /*
         * 签到的状态
         */
        TaskManager.getInstance().requestSignInStatus();
    }

    /**
     * Same request as the one at the end of findViews; the result is handled in onResult.
     */
    public void reloadShowerInfo() {
        ShowerInfoLoader.getInstance().requestUnionInfo(uid,
                ShowerInfoLoader.FLAG_FOUR | ShowerInfoLoader.FLAG_EIGHT, this);
    }

    /**
     * Called by a pager when this tab becomes the visible one; it only sends requests and touches
     * no views directly.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reloadShowerInfo();
            /*
             * 签到的状态
             */
            TaskManager.getInstance().requestSignInStatus();
        }
    }

    @Override
    public void onTaskDone(boolean success, String action, int exp, int coin) {
        if (success) {
            if ("signIn".equals(action)) {
                String expPrefix = String.format(getString(R.string.sign_in_feedback_exp), exp);
                String coinPrefix = String.format(getString(R.string.sign_in_feedback_coin), coin);
                TaskManager.getInstance().requestSignInStatus();
                MessageToast.showText(getActivity(), expPrefix + coinPrefix);
                reloadShowerInfo();
            }
        }
    }

    @Override
    public void onSignInChecked(boolean signedIn) {
        // Signed in: the button is disabled and its listener removed, so another click cannot send
        // signIn; otherwise it is enabled and routed to onClick.
        if (signedIn) {
            signInButton.setType(8);
            signInButton.setEnabled(false);
            signInButton.setOnClickListener(null);
        } else {
            signInButton.setType(7);
            signInButton.setEnabled(true);
            signInButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResult(boolean success, int requestUid, String errorMsg, ShowerInfoBean info) {
        // 异步回调时页面可能已经退出，此时直接return。
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // A result is dropped when requestUid differs from this fragment's uid.
        if (requestUid != uid) {
            return;
        }
        if (success) {
            // On success info is dereferenced, so a successful result must carry a non-null bean;
            // null parts keep the previous values instead of clearing them.
            UserInfo newUserInfo = info.getUserInfo();
            ShowerInfoBean.LiveLevelInfo newLiveLevelInfo = info.getLiveLevelInfo();
            if(newUserInfo != null) {
                userInfo = newUserInfo;
            }
            if(newLiveLevelInfo != null) {
                liveLevelInfo = newLiveLevelInfo;
            }
            refreshViews();
        } else {
            // On failure the loader's message is shown and the views keep their current data.
            Toast.makeText(getActivity(), errorMsg,Toast.LENGTH_SHORT).show();
        }
    }

}
