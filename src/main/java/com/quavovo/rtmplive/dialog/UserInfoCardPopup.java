/*
 * Full-screen popup with a profile card for one room user, plus follow, reply, manage and report
 * actions. showCard resets the card to its loading state and fills it at once from the memory
 * cache or the database. It also asks ShowerInfoLoader for fresh data, which returns through
 * onResult and is drawn by the same bindUserInfo. The visible action buttons depend on whether the
 * target is the current user, on manageMode and on the target's role bits from KRoomJNI, and
 * onClick reads the same values when a button is pressed. createContentView must have run, as the
 * constructor ensures, before showCard. dismiss only starts a slide-out animation; superDismiss
 * closes the window.
 */
package com.quavovo.rtmplive.dialog;

import JNI.pack.KRoomJNI;
import JNI.pack.KRoomUserInfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.db.UserInfoDao;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.ShowerIconBinder;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.RoundImageView;
import com.quavovo.kushow.views.ThemedDialog;
import com.quavovo.rtmplive.callback.UserListener;
import com.quavovo.rtmplive.model.ShowerInfoBean;
import com.quavovo.rtmplive.profile.ShowerInfoLoader;

import java.util.ArrayList;

public class UserInfoCardPopup extends PopupWindow implements
        View.OnClickListener, ShowerInfoLoader.Callback {

    private Context context;
    private LinearLayout cardLayout;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private LoadingTextView loadingView;
    private ImageView backButton;
    private TextView nameText;
    private TextView levelText;
    private TextView idText;
    private TextView placeText;
    private TextView fansText;
    private TextView followText;
    private TextView replyButton;
    private TextView followButton;
    private TextView manageButton;
    private TextView reportButton;
    private RoundImageView iconImage;
    private TextView tagText;
    private TextView signText;
    TextView showerLevelText;
    /**
     * The room owner passed to showCard; following compares the target against it before notifying
     * the listener, and mode 1 hides the manage button when the two match.
     */
    private KRoomUserInfo ownerUser;
    /**
     * Package-private and replaced on every showCard; onResult uses it to drop answers for an
     * earlier target.
     */
    KRoomUserInfo targetUser;
    private WebViewDialogFragment reportFragment;
    private ArrayList<ListDialogs.ListDialogItem> menuItems;
    ThemedDialog actionDialog;
    private UserListener actionListener;
    /**
     * 2 makes the manage button open a menu, 1 makes it toggle role bit 2 directly, and any other
     * value hides the button.
     */
    private int manageMode;

    public UserInfoCardPopup(Context context) {
        super(context);
        this.context = context;
        setContentView(createContentView());
        // The window fills the parent with a translucent background; because it is focusable it
        // takes the back key, which ends in the animated dismiss.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @SuppressWarnings("deprecation")
    public void showCard(View root, int gravity, int x, int y,
                      KRoomUserInfo user, KRoomUserInfo owner, int manageMode) {
        super.showAtLocation(root, gravity, x, y);
        if (reportFragment != null) {
            reportFragment = null;
        }
        // A new report fragment is built on each show, carrying the report page URL, the target's
        // uid as an int and the page title.
        Bundle bundle = new Bundle();
        bundle.putString("base_webview_url", ApiUrls.reportUserUrl);
        bundle.putInt("extra_target_uid", (int) user.getUid());
        bundle.putString("actionbar_title", this.context.getString(R.string.report_complain));
        reportFragment = new WebViewDialogFragment();
        reportFragment.setArguments(bundle);
        this.manageMode = manageMode;
        this.targetUser = user;
        this.ownerUser = owner;

        // Resets to the loading state so a previous user's avatar, tag, level badge and content
        // don't show while this user's data is fetched.
        iconImage.setVisibility(View.GONE);
        iconImage.setImageBitmap(null);
        loadingView.show();
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        tagText.setVisibility(View.GONE);
        showerLevelText.setVisibility(View.GONE);
        // Cached data, or the database copy on a cache miss, is drawn immediately; if both are
        // null the card keeps its loading state until onResult arrives.
        UserInfo info = UserInfoCache.getInstance().getCachedUserInfo((int) user.getUid());
        if (info == null) {
            info = UserInfoDao.getInstance(HSingApplication.getInstance()).getUserInfo((int) user.getUid());
        }
        bindUserInfo(info, ShowerInfoLoader.getInstance().getLiveLevel((int) targetUser.getUid()));
        // On the current user's own card all four action buttons are hidden.
        if ((int) user.getUid() != HSingApplication.getInstance().getUid()) {
            reportButton.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.VISIBLE);
            // manageMode 2 always shows the button labelled manage; any mode other than 1 or 2
            // hides it.
            if (manageMode == 2) {
                manageButton.setText(context.getString(R.string.manage));
            }else if (manageMode == 1) {
                // In mode 1, the button is hidden when the owner is the target or when the
                // target's role has bit 1 set. Otherwise bit 2 chooses between the cancle_stoptalk
                // and stop_talk labels.
                if(owner.getUid() != (int) user.getUid() && (KRoomJNI.getRole((int) targetUser.getUid()) & 1) != 1) {
                    if((KRoomJNI.getRole((int) targetUser.getUid()) & 2) == 2){
                        manageButton.setText(context.getString(R.string.cancle_stoptalk));
                    }else{
                        manageButton.setText(context.getString(R.string.stop_talk));
                    }
                }else{
                    manageButton.setVisibility(View.GONE);
                }
            }else{
                manageButton.setVisibility(View.GONE);
            }
        } else {
            reportButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
        }
        // The follow button starts in the followed style or the follow style, depending on
        // RelationManager's current state for the target.
        if (RelationManager.getInstance().isFocused((int) targetUser.getUid())) {
            followButton.setText(R.string.activity_un_start_live_show_follow);
            followButton.setBackgroundResource(R.drawable.bg_isfocus);
            followButton.setTextColor(0xff27c2a3);
        } else {
            followButton.setText(R.string.activity_liveshow_follow2);
            followButton.setBackgroundResource(R.drawable.btn_green_circle_style);
            followButton.setTextColor(0xffffffff);
        }

        // This popup is the callback, so the answer lands in onResult, which checks the id because
        // a reply may belong to an earlier card.
        ShowerInfoLoader.getInstance().requestUnionInfo((int) targetUser.getUid(), ShowerInfoLoader.FLAG_FOUR | ShowerInfoLoader.FLAG_EIGHT, this);
        animateIn();
    }

    public View createContentView() {
        // Looks up every view reference once; showCard, bindUserInfo and the animations rely on
        // these fields being set.
        View root = View.inflate(context, R.layout.dialog_userinfo_card, null);
        root.setOnClickListener(new DismissClickListener(this));
        cardLayout = (LinearLayout) root.findViewById(R.id.dialog_userinfo_card_card);
        loadingLayout = (LinearLayout) root.findViewById(R.id.userinfo_card_loading);
        contentLayout = (LinearLayout) root.findViewById(R.id.userinfo_card_contant);
        loadingView = (LoadingTextView) root.findViewById(R.id.loading);
        backButton = (ImageView) root.findViewById(R.id.userinfo_card_back);
        backButton.setOnClickListener(this);
        nameText = (TextView) root.findViewById(R.id.userinfo_card_name);
        levelText = (TextView) root.findViewById(R.id.userinfo_card_level);
        showerLevelText = (TextView) root.findViewById(R.id.userinfo_card_shower_level);
        idText = (TextView) root.findViewById(R.id.userinfo_card_id);
        placeText = (TextView) root.findViewById(R.id.userinfo_card_place);
        followText = (TextView) root.findViewById(R.id.userinfo_card_follow);
        fansText = (TextView) root.findViewById(R.id.userinfo_card_fans);
        replyButton = (TextView) root.findViewById(R.id.userinfo_card_do_reply);
        replyButton.setOnClickListener(this);
        followButton = (TextView) root.findViewById(R.id.userinfo_card_do_follow);
        followButton.setOnClickListener(this);
        manageButton = (TextView) root.findViewById(R.id.userinfo_card_do_manage);
        manageButton.setOnClickListener(this);
        iconImage = (RoundImageView) root.findViewById(R.id.userinfo_card_do_icon);
        iconImage.setBorder(3.0f, 0xb3ffffff);
        reportButton = (TextView) root.findViewById(R.id.userinfo_card_report);
        reportButton.setOnClickListener(this);
        tagText = (TextView) root.findViewById(R.id.userinfo_card_tag);
        signText = (TextView) root.findViewById(R.id.userinfo_card_sign);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, but a view equals at most one of these fields, so only one
        // branch runs.
        if (view == backButton) {
            dismiss();
        }
        if (view == followButton) {
            // Following is one-way here: tapping when the user is already followed does nothing.
            // The button switches to the followed style before RelationManager.focus is called.
            // The listener is told only when the target is the owner.
            if (RelationManager.getInstance().isFocused((int) targetUser
                    .getUid())) {
            } else {
                followButton.setText(R.string.activity_un_start_live_show_follow);
                followButton.setBackgroundResource(R.drawable.bg_isfocus);
                followButton.setTextColor(0xff27c2a3);
                RelationManager.getInstance().focus((int) targetUser.getUid(), 3405);
                Toast.makeText(context, context.getString(R.string.success_follow), Toast.LENGTH_SHORT).show();
                if (actionListener != null && (int) targetUser.getUid() == ownerUser.getUid()) {
                    actionListener.onToggle(true);
                }
            }
        }
        // Reply hands the target user to the listener, if one was set, and closes the card either
        // way.
        if (view == replyButton) {
            if (actionListener != null) {
                actionListener.onUserEnter(targetUser);
            }
            dismiss();
        }
        if (view == manageButton) {
            if (manageMode == 2) {
                // The menu dialog is shown before the card's own slide-out starts, so it stays up
                // after the card closes.
                showManageMenu();
                dismiss();
            }else if (manageMode == 1){
                // Mode 1 acts at once without a menu: setRole gets 2 when the target's role
                // already has bit 2 set, otherwise 10002.
                if((KRoomJNI.getRole((int)targetUser.getUid()) & 2) == 2){
                    KRoomJNI.setRole((int)targetUser.getUid(), 2);
                }else {
                    KRoomJNI.setRole((int) targetUser.getUid(), 10002);
                }
                dismiss();
            }
        }
        if (view == reportButton) {
            // isAdded stops a second tap from showing the same fragment twice; the cast requires
            // the popup's context to be a BasicActivity.
            if (!reportFragment.isAdded()) {
                reportFragment.show(((BasicActivity) context).getSupportFragmentManager(), "ReportDialog");
            }
        }
    }

    public void setActionListener(UserListener listener) {
        actionListener = listener;
    }

    /**
     * Builds three items whose labels follow the target's current role: bit 1 picks cancle_manager
     * or set_manager, bit 2 picks cancle_stoptalk or stop_talk, then cancel. A role of 3 gives
     * cancle_manager and cancle_stoptalk; a role of 0 gives set_manager and stop_talk.
     */
    private void showManageMenu() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        if((KRoomJNI.getRole((int) targetUser
                .getUid()) & 1) == 1){
            menuItems.add(new ListDialogs.ListDialogItem(context.getString(R.string.cancle_manager), false, 0));
        }else{
            menuItems.add(new ListDialogs.ListDialogItem(context.getString(R.string.set_manager), false, 0));
        }
        if((KRoomJNI.getRole((int) targetUser
                .getUid()) & 2) == 2){
            menuItems.add(new ListDialogs.ListDialogItem(context.getString(R.string.cancle_stoptalk), false, 0));
        }else{
            menuItems.add(new ListDialogs.ListDialogItem(context.getString(R.string.stop_talk), false, 0));
        }
        menuItems.add(new ListDialogs.ListDialogItem(context.getString(R.string.cancel), false, -1));
        // The dialog is created on the first call only, with this list and a
        // RoleItemClickListener; later calls show that same dialog.
        if (actionDialog == null) {
            actionDialog = ListDialogs.createListDialog(context, menuItems, new RoleItemClickListener(this));
        }
        actionDialog.show();
    }

    /**
     * Null info leaves the loading state and all text as they are, and only the level badge can
     * still appear. The badge is never hidden here, which is why showCard hides it first.
     */
    private void bindUserInfo(UserInfo info, ShowerInfoBean.LiveLevelInfo levelInfo) {
        if (info != null){
            loadingView.hide();
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            nameText.setText(info.nick);
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(String.format(HSingApplication.getInstance().getString(R.string.level_d),info.userLv));
            idText.setText("ID:" + info.uid);
            placeText.setText("" + info.getZone());
            followText.setText(context.getString(R.string.activity_liveshow_follow) + " " + info.focusCnt);
            fansText.setText(context.getString(R.string.activity_liveshow_fans) + " " + info.fansNum);
            ImageLoader.getInstance().displayImage(info.headImg, iconImage, HSingApplication.getInstance().avatarDisplayOptions);
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setAnchorIcon(info.getIdentity_icon());
            // An empty or null signature falls back to the no_describe text; an empty or null tag
            // hides the tag view.
            if (info.getSign() != null && !info.getSign().equals("")) {
                signText.setText(info.getSign());
            } else {
                signText.setText(context.getString(R.string.no_describe));
            }
            if (info.getTag() != null && !info.getTag().equals("")) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setText(info.getTag());
            }else{
                tagText.setVisibility(View.GONE);
            }
        }
        // The anchor badge appears only when isAnchor is 1, using the live level to pick the icon.
        if (levelInfo != null && levelInfo.getIsAnchor() == 1) {
            showerLevelText.setVisibility(View.VISIBLE);
            ShowerIconBinder.setShowerIcon(context, levelInfo.getLevel(),
                    showerLevelText);
        }
    }

    @Override
    public void onResult(boolean success, int id, String errorMsg, ShowerInfoBean info) {
        // Replies for any uid other than the current target are ignored, so a late answer from an
        // earlier card can't overwrite this one. A failure shows errorMsg and leaves the card as
        // it is.
        if(id == (int) targetUser.getUid()) {
            if (success) {
                bindUserInfo(info.getUserInfo(), info.getLiveLevelInfo());
            } else {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the slide-out only; the window itself stays open until superDismiss is called.
     */
    @Override
    public void dismiss() {
        animateOut();
    }

    private void animateIn() {
        // Slides from one parent height below (y from 1 to 0) up into place over 300 ms, and
        // fillAfter keeps the end position. The same animation object drives both the avatar and
        // the card, so they move together.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        iconImage.startAnimation(animation);
        cardLayout.startAnimation(animation);
    }

    private void animateOut() {
        // The reverse of animateIn: y goes from 0 to 1 parent height, and fillAfter holds the
        // views off screen until the window closes.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new HideAnimationListener(this));
        iconImage.startAnimation(animation);
        cardLayout.startAnimation(animation);
    }

    /**
     * Package-private real close for the animation listener, skipping the animated override.
     */
    void superDismiss() {
        super.dismiss();
    }


}
