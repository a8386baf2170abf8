/*
 * Shows one user's profile page: a collapsing header, a focus and message bar for other users, and
 * two pager tabs of works and achievements backed by child fragments. setArguments must run first
 * to set uid, isSelf and the cached userInfo. onActivityCreated then registers for dispatcher
 * events, builds the views and asks ShowerInfoLoader for fresh profile data. Updates come back
 * along two paths: onEvent, keyed by requestId, and the loader's onResult. Relation, cover and
 * count events and every loader result are matched against uid. Pull-to-refresh follows the app
 * bar offset and is switched off while the full-screen avatar is open.
 */
package com.quavovo.kushow.ui.userspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.PrivateChatActivity;
import com.quavovo.kushow.adapter.UserSpaceTabAdapter;
import com.quavovo.kushow.callback2.RefreshListener;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.fragment.AchieveFragment;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.ui.activity.main.MainActivity;
import com.quavovo.kushow.ui.activity.video.UserInfoActivity;
import com.quavovo.kushow.ui.fragment.UserWorksFragment;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.DrawableCenterTextView;
import com.quavovo.kushow.views.ListDialogs;
import com.quavovo.kushow.views.SpaceTabLayout;
import com.quavovo.kushow.views.ThemedDialog;
import com.quavovo.kushow.views.video.HeaderUserSpaceView;
import com.quavovo.rtmplive.activity.LiveShowActivity;
import com.quavovo.rtmplive.model.ShowerInfoBean;
import com.quavovo.rtmplive.profile.ShowerInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceFragment extends BaseListFragment
		implements AppBarLayout.OnOffsetChangedListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventDispatcher.EventCallback, SpaceTabLayout.OnTabClickListener, ShowerInfoLoader.Callback {

	/**
	 * Package-private so StopRefreshRunnable can reach it. It is nulled in onDestroy, which is why
	 * most uses check it first.
	 */
	SwipeRefreshLayout refreshLayout;

	/**
	 * Created lazily in showMoreMenu and dismissed by ReportMenuClickListener after any tap.
	 */
	ThemedDialog actionSheet;
	private ArrayList<ListDialogs.ListDialogItem> actionSheetItems;
	
	private AppBarLayout appBarLayout;
	private TextView editProfileText;
	private HeaderUserSpaceView headerView;
	private ImageView moreButton;
	private LinearLayout actionTab;
	private DrawableCenterTextView focusTextView;
	private DrawableCenterTextView msgTextView;
	private ViewPager viewPager;
	private UserSpaceTabAdapter tabAdapter;
	private SpaceTabLayout tabLayout;
	private ArrayList<Fragment> fragments;
	/**
	 * Decides what a tap on the focus button does: it either sends a focus request or opens the
	 * unfocus dialog. It is set in initViews and changed only by successful 3103 and 3203 events.
	 */
	private boolean isFocused;
	private ConfirmDialog unfocusDialog;
	private Drawable addFocusIcon;
	private Drawable focusedIcon;
	private Drawable focusEachOtherIcon;

	private ImageView fullImageView;
	private View fullImageLayout;
	private View normalLayout;
	private UserInfo userInfo;

	private UserWorksFragment videoFragment;
	private AchieveFragment statusFragment;
	private boolean showBackButton;
	private boolean backToMain = false;

	/**
	 * Id of the profile shown, read from "extra_uid". Package-private for the listener classes,
	 * and compared with event errorCode, event data and loader result codes.
	 */
	int uid;
	private boolean isSelf;
	// Set when the header accepted the loaded avatar; the full image then shows the cropped portrait file
	// on the signed-in user's profile, or the loaded cover on anyone else's
	private boolean hasCustomAvatar = false;
	/**
	 * Last bitmap delivered by event 103 for this uid; shown full-screen on another user's profile
	 * when hasCustomAvatar is set.
	 */
	private Bitmap coverBitmap;
	/**
	 * True only while the app bar offset is 0; hideFullImage uses it to restore pull-to-refresh.
	 */
	private boolean appBarExpanded = true;

	/**
	 * Must run before onActivityCreated, because initViews reads uid, isSelf, showBackButton and
	 * backToMain. args must be non-null. isSelf is only ever switched on here. The cached userInfo
	 * may be null, and loadUserInfo then skips the early header fill.
	 */
	@Override
	public void setArguments(Bundle args) {
		uid = args.getInt("extra_uid");
		if(uid == HSingApplication.getInstance().getUid()) {
			isSelf = true;
		}
		userInfo = UserInfoCache.getInstance().getUserInfo(uid, null,null);
		showBackButton = args.getBoolean("extra_show_back");
		backToMain = args.getBoolean("extra_back_main");
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These eight ids match, one for one, the cases handled in onEvent.
		EventDispatcher.getInstance().register(this, new int[] { 104, 401, 3103, 3203, 301, 304
				, 103 ,9501});
		// Views are built before loading, because updateUserInfo silently skips a null headerView
		// or tabLayout.
		initViews();
		loadUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.destroyDrawingCache();
			refreshLayout.clearAnimation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters first so onEvent is not called after the fields below are nulled.
		EventDispatcher.getInstance().unregister(this);

		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager.removeOnPageChangeListener(this);
		}

		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}

		if (refreshLayout != null) {
			refreshLayout = null;
		}

		if (moreButton != null) {
			moreButton = null;
		}

		if (focusTextView != null) {
			focusTextView = null;
		}

		if (appBarLayout != null) {
			appBarLayout = null;
		}

	}

	@Override
	public boolean handleBackPressed() {
		if (fullImageLayout.getVisibility() == View.VISIBLE) {
			hideFullImage();
			return true;
		} else {
			if (backToMain) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("extra_tab_position", 0);
				startActivity(intent);
			}
			return false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.setUserVisibleHint(isVisibleToUser);
			}
		}

		if (isVisibleToUser) {
			updateUserInfo(UserInfoCache.getInstance().getMyUserInfo());
		} else {
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
		}
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
		// The spinner's start and end offsets are 0 and 100 px from the top.
		refreshLayout.setProgressViewOffset(false, 0, 100);
		refreshLayout.setColorSchemeResources(R.color.green_3c);
		refreshLayout.setOnRefreshListener(this);

		appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
		appBarLayout.addOnOffsetChangedListener(this);

		editProfileText = (TextView) getView().findViewById(R.id.user_space_edit_profile_tv);

		moreButton = (ImageView) getView().findViewById(R.id.user_space_more);

		actionTab = (LinearLayout) getView().findViewById(R.id.action_tab);
		focusTextView = (DrawableCenterTextView) actionTab.findViewById(R.id.action_tab_focus_tv);
		msgTextView = (DrawableCenterTextView) actionTab.findViewById(R.id.action_tab_msg_tv);

		focusTextView.setOnClickListener(this);
		msgTextView.setOnClickListener(this);

		headerView = (HeaderUserSpaceView) getView().findViewById(R.id.user_space_header_layout);
		headerView.setOnSubClickListener(this);
		headerView.setShowBackIv(showBackButton);

		fullImageLayout = getView().findViewById(R.id.full_image_layout);
		normalLayout = getView().findViewById(R.id.normal_layout);
		fullImageLayout.setOnClickListener(this);
		fullImageView = (ImageView) getView().findViewById(R.id.full_iamge);

		tabAdapter = new UserSpaceTabAdapter();
		tabLayout = (SpaceTabLayout) getView().findViewById(R.id.user_space_tab_layout);
		tabLayout.setAdapter(tabAdapter);
		tabLayout.setOnTabClickListener(this);

		// statusFragment receives the same Bundle after extra_type 2 and extra_user_id are added
		// to it.
		Bundle args = new Bundle();
		args.putInt("extra_uid", uid);
		args.putBoolean("show_share_window", backToMain);
		videoFragment = new UserWorksFragment();
		videoFragment.setArguments(args);
		statusFragment = new AchieveFragment();
		args.putInt("extra_type", 2);
		args.putInt("extra_user_id", uid);
		statusFragment.setArguments(args);

		fragments = new ArrayList<Fragment>();
		fragments.add(videoFragment);
		fragments.add(statusFragment);

		// Any child fragments the manager already holds are removed, so only the two new instances
		// are paged. commitAllowingStateLoss lets this commit go through even after state has been
		// saved.
		List<Fragment> oldFragments = getChildFragmentManager().getFragments();
		if (oldFragments != null) {
			FragmentTransaction t = getChildFragmentManager().beginTransaction();
			for (Fragment fragment : oldFragments) {
				t.remove(fragment);
			}
			t.commitAllowingStateLoss();
		}
		viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
		viewPager.setAdapter(new UserSpacePagerAdapter(getChildFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(this);
		// A limit of 2 keeps both pages alive, so switching tabs never recreates a page.
		viewPager.setOffscreenPageLimit(fragments.size());

		// On the user's own profile the focus and message bar is hidden and the edit link shows.
		// INVISIBLE keeps the more button's space in the layout.
		if (isSelf) {
			actionTab.setVisibility(View.GONE);
			editProfileText.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.INVISIBLE);
		} else {
			editProfileText.setVisibility(View.INVISIBLE);
			moreButton.setVisibility(View.VISIBLE);

			// Icons are loaded once. setCompoundDrawables draws with the drawable's own bounds, so
			// the bounds must be set to the intrinsic size first or nothing is drawn.
			if (addFocusIcon == null) {
				addFocusIcon = getResources().getDrawable(R.drawable.ic_detail_add_focus);
				addFocusIcon.setBounds(0, 0, addFocusIcon.getMinimumWidth(), addFocusIcon.getMinimumHeight());
			}

			if (focusedIcon == null) {
				focusedIcon = getResources().getDrawable(R.drawable.ic_detail_focused);
				focusedIcon.setBounds(0, 0, focusedIcon.getMinimumWidth(), focusedIcon.getMinimumHeight());
			}

			if (focusEachOtherIcon == null) {
				focusEachOtherIcon = getResources().getDrawable(R.drawable.ic_detail_focus_each_other);
				focusEachOtherIcon.setBounds(0, 0, focusEachOtherIcon.getMinimumWidth(), focusEachOtherIcon.getMinimumHeight());
			}

			// Three button states: focused and also a friend shows the each-other icon; focused
			// only shows the focused icon; not focused shows the green add state.
			isFocused = RelationManager.getInstance().isFocused(uid);
			if (isFocused) {
				focusTextView.setText(R.string.focused);
				focusTextView.setTextColor(getResources().getColor(R.color.font_new_light_gray));
				if (RelationManager.getInstance().isFriend(uid)) {
					focusTextView.setCompoundDrawables(focusEachOtherIcon, null, null, null);
				} else {
					focusTextView.setCompoundDrawables(focusedIcon, null, null, null);
				}
			} else {
				focusTextView.setText(R.string.focus);
				focusTextView.setTextColor(getResources().getColor(R.color.green_27));
				focusTextView.setCompoundDrawables(addFocusIcon, null, null, null);
			}
		}

	}

	private void loadUserInfo() {
		// Cached data fills the header at once. The request with all flags returns through
		// onResult, which overwrites it.
		if (userInfo != null) {
			updateUserInfo(userInfo);
		}
		ShowerInfoLoader.getInstance().requestUnionInfo(uid, ShowerInfoLoader.getAllFlags(), this);
	}

	private void updateUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			if (headerView != null) {
				headerView.setUserInfo(userInfo);
			}
			
			if (tabLayout != null) {
				// Tab 0 shows the works count.
				tabLayout.setTabCount(0, userInfo.videoAmount);
			}
		}
	}

	private void applyAvatar(Bitmap bitmap) {
		if (headerView != null) {
			// The header's return value decides whether the avatar click shows a real image or the
			// default drawable.
			hasCustomAvatar = headerView.setCover(bitmap);
		}
	}

	@Override
	public void onEvent(EventDispatcher.ResponseEvent event) {
		// Views and resources may be gone once detached or finishing, so late events are dropped.
		if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		switch (event.requestId) {
		case 103:
			// Here data holds the uid the cover belongs to and extraInfo holds the bitmap.
			int eventUid = (Integer) event.data;
			if (eventUid == uid) {
				final Bitmap bitmap = (Bitmap) event.extraInfo;
				coverBitmap = bitmap;
				hasCustomAvatar = headerView.applyCover(bitmap);
			}
			break;
		case 104:
			if (isSelf) {
				applyAvatar((Bitmap) event.extraInfo);
			}
			break;

		case 401:
			if (isSelf) {
				updateUserInfo(UserInfoCache.getInstance().getMyUserInfo());
			}
			break;
		case 3103:
			// The event belongs to this profile when errorCode equals uid. The button changes only
			// on this confirmation, not at the tap.
			if (event.errorCode == uid && event.success) {
				isFocused = true;
				focusTextView.setText(R.string.focused);
				focusTextView.setTextColor(getResources().getColor(R.color.font_new_light_gray));
				if (RelationManager.getInstance().isFriend(uid)) {
					focusTextView.setCompoundDrawables(focusEachOtherIcon, null, null, null);
				} else {
					focusTextView.setCompoundDrawables(focusedIcon, null, null, null);
				}
			}
			break;
		case 3203:
			if (event.errorCode == uid && event.success) {
				isFocused = false;
				focusTextView.setText(R.string.focus);
				focusTextView.setTextColor(getResources().getColor(R.color.green_27));
				focusTextView.setCompoundDrawables(addFocusIcon, null, null, null);
			}
			break;

		// Event 301 sets tab 2 and 304 sets tab 1, each to the size of the list in extraInfo, or
		// to 0 when cancelled. For example, a 304 event carrying five items shows 5 on tab 1.
		case 301:
			if (event.errorCode == uid) {
				if (event.cancelled) {
					tabLayout.setTabCount(2, 0);
				} else {
					if (tabLayout != null) {
						tabLayout.setTabCount(2, ((ArrayList<?>) event.extraInfo).size());
					}
				}
			}
			break;
		case 304:
			if (event.errorCode == uid) {
				if (event.cancelled) {
					tabLayout.setTabCount(1, 0);
				} else {
					if (tabLayout != null) {
						tabLayout.setTabCount(1, ((ArrayList<?>) event.extraInfo).size());
					}
				}
			}
			break;
		case 9501:
			// After a successful delete, the stored video amount drops by one and the tab shows it, and
			// the video id in extraInfo is removed from the list.
			if(event.success) {
				if (userInfo != null) {
					// The count drops only when the profile data has loaded; for example, 12
					// becomes 11.
					userInfo.videoAmount--;
					tabLayout.setTabCount(0, userInfo.videoAmount);
				}
				if (videoFragment != null) {
					videoFragment.removeVideo((Integer) event.extraInfo);
				}
			}
			break;
		}
	}

	@Override
	public void onTabClick(int position) {
		if (viewPager != null) {
			// Passing false jumps straight to the page. onPageSelected then syncs the tab
			// highlight.
			viewPager.setCurrentItem(position,false);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.action_tab_focus_tv:
			if (interceptAction()) {
				return;
			}
			// Focusing sends request 3103 at once, while unfocusing asks for confirmation first.
			if (isFocused) {
				showUnfocusDialog();
			} else {
				RelationManager.getInstance().focus(uid, 3103);
			}
			break;
		case R.id.action_tab_msg_tv:
			if (interceptAction()) {
				return;
			}
			intent = new Intent(getActivity(), PrivateChatActivity.class);
			intent.putExtra("opposite_uid", uid);
			// The nick is only added once profile data is known.
			if (userInfo != null) {
				intent.putExtra("opposite_nick", userInfo.nick);
			}
			startActivity(intent);
			break;
		case R.id.full_image_layout:
			hideFullImage();
			break;
			
		case R.id.user_space_back_iv:
			getActivity().onBackPressed();
			break;
		case R.id.user_space_edit_profile_tv:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
		case R.id.user_space_more:
			showMoreMenu();
			break;
		case R.id.user_space_avatar_riv:
			// The overlay grows from zero to full size around the point 10% across and 15% down,
			// over 300 ms.
			ScaleAnimation sa = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.15f);
			sa.setDuration(300);
			// Pull-to-refresh stays off while the full image covers the screen. hideFullImage
			// turns it back on if the app bar is expanded.
			refreshLayout.setEnabled(false);
			if (hasCustomAvatar) {
				// On the user's own profile, the cropped portrait is decoded from the photo
				// directory; decodeFile returns null when the file is missing, which leaves the
				// view empty.
				Bitmap b = isSelf ? BitmapFactory.decodeFile(PathUtils.getPhotoDir() + "/" + "crop_portrait.jpg") : coverBitmap;
				fullImageView.setImageBitmap(b);
			} else {
				fullImageView.setImageResource(R.drawable.ic_user_space_avatar_big);
			}
			fullImageLayout.startAnimation(sa);
			fullImageLayout.setBackgroundResource(android.R.color.black);
			fullImageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.header_space_desc_inshow:
			// The room id passed is the profile's uid.
			intent = new Intent(getContext(), LiveShowActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("roomId", uid);
			intent.putExtra("uid", uid);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void hideFullImage() {
		// Mirrors the opening animation, shrinking to zero around the same pivot.
		ScaleAnimation sa = new ScaleAnimation(1f, 0, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.15f);
		sa.setDuration(300);
		// Restores pull-to-refresh to the app bar's last reported state.
		refreshLayout.setEnabled(appBarExpanded);
		fullImageLayout.startAnimation(sa);
		fullImageLayout.setBackgroundResource(android.R.color.transparent);
		fullImageLayout.setVisibility(View.GONE);
	}
	
	private void showMoreMenu() {
		// Built once. Report is at index 0 and cancel at index 1, which ReportMenuClickListener
		// relies on.
		if (actionSheetItems == null) {
			actionSheetItems = new ArrayList<ListDialogs.ListDialogItem>();
			actionSheetItems.add(new ListDialogs.ListDialogItem(getString(R.string.work_detail_report), false, 0));
			actionSheetItems.add(new ListDialogs.ListDialogItem(getString(R.string.cancel), false, -1));
		}
		if (actionSheet == null) {
			actionSheet = ListDialogs.createListDialog(getActivity(), actionSheetItems, new ReportMenuClickListener(this));
		}
		actionSheet.show();
	}

	private void showUnfocusDialog() {
		// Created on first use and reused on later taps.
		if (unfocusDialog == null) {
			unfocusDialog = createUnfocusDialog();
		}
		unfocusDialog.show();
	}

	private ConfirmDialog createUnfocusDialog() {
		// Assigns the field itself as well as returning it.
		unfocusDialog = new ConfirmDialog(getActivity());
		unfocusDialog.setContentGravity(Gravity.CENTER);
		unfocusDialog.setTitle(R.string.cancel_focus);
		unfocusDialog.setContentResource(R.string.is_cancel_focus);
		unfocusDialog.setNegativeButton(getString(R.string.no), new CancelDialogListener(this));
		unfocusDialog.setPositiveButton(getString(R.string.yes), new UnfocusConfirmListener(this));
		return unfocusDialog;
	}

	/**
	 * Serves the fixed two-fragment list. saveState returns null and restoreState ignores its
	 * input, so the pager keeps no saved page state.
	 */
	public class UserSpacePagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;

		public UserSpacePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	@Override
	public void onPageSelected(int position) {
		if (tabLayout != null) {
			tabLayout.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		appBarExpanded = i == 0;
		if (refreshLayout != null) {
			refreshLayout.setEnabled(i == 0);
		}
	}

	@Override
	public void onRefresh() {
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof RefreshListener) {
					((RefreshListener) fragment).onRefresh();
				}
			}
		}
		
		ShowerInfoLoader.getInstance().requestUnionInfo(uid, ShowerInfoLoader.getAllFlags(), this);
		refreshLayout.postDelayed(new StopRefreshRunnable(this), 2000);
	}

	@Override
	public void onResult(boolean success, int code, String msg, ShowerInfoBean info) {
		if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		if (code != uid || !success) {
			return;
		}
		
		// The stored userInfo is replaced only when the result carries one.
		if(info.getUserInfo()!=null) {
			userInfo = info.getUserInfo();
			updateUserInfo(userInfo);
		}
		// Only a ret of 0 is acted on. Status 0 hides the live badge, and status 1 shows it except
		// on the user's own profile; any other status leaves the badge as it is.
		if (info.getLiveStatus().getRet() == 0) {
			if (info.getLiveStatus().getStatus() == 0) {
				headerView.setShowInLive(false);
			} else if (info.getLiveStatus().getStatus() == 1) {
				if(uid != HSingApplication.getInstance().getUid()){
					headerView.setShowInLive(true);
				}
			}

		}
		// The achievements tab receives the whole result.
		statusFragment.bindShowerInfo(info);
	}

}
