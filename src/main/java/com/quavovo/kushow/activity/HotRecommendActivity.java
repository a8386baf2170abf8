/*
 * Lets the user pick recommended talent users to follow. onCreate registers with
 * FocusTalentManager, builds the views and adapter, and starts a load, whose result comes back in
 * onTalentUsersLoaded. That callback refills the users list that the adapter wraps. Tapping an
 * item's check area toggles its isCheck flag. The done menu item sends the checked users to
 * watchFocusUsers and then fetches the app display config through RecommendToMainCallback. The
 * listener registered in onCreate is removed in onDestroy.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.RecommendUserCheckAdapter;
import com.quavovo.kushow.api.AppConfig;
import com.quavovo.kushow.api.FocusTalentManager;
import com.quavovo.kushow.callback2.ItemClickListener;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.util.TitleBarHelper;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class HotRecommendActivity extends BasicActivity implements
		View.OnClickListener, ItemClickListener,
		FocusTalentManager.FocusTalentListener {

	private RecyclerView recyclerView;
	private RecommendUserCheckAdapter adapter;
	private ArrayList<FocusUser> users;
	private MenuItem doneMenuItem;

	private LoadingTextView loadingView;
	private NoDataView2 noDataView;

	boolean needUploadPortrait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_recommend);
		TitleBarHelper.setup(getToolbar(), this,
				getString(R.string.hot_user_recommend));
		FocusTalentManager.getInstance().addListener(this);
		// Order matters here: views first, then users and adapter, then loading.
		// loadTalentUsers uses loadingView and adapter.
		findViews();

		initUsers();
		loadTalentUsers();
	}

	private void findViews() {
		loadingView = (LoadingTextView) findViewById(R.id.loading);
		loadingView.setImageSrc(R.drawable.loading);
		noDataView = (NoDataView2) findViewById(R.id.no_data_view);
		noDataView.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.hot_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
	}

	public void initUsers() {
		Intent intent = getIntent();
		// Defaults to false when the launching intent carries no such extra.
		needUploadPortrait = intent.getBooleanExtra("need_upload _portrait",
				false);
		// Clearing an existing list means a repeat call starts with no users.
		if (users == null)
			users = new ArrayList<>();
		else
			users.clear();

		// The adapter wraps this same list object, so later clear/addAll calls on users become
		// visible after notifyDataSetChanged.
		adapter = new RecommendUserCheckAdapter(users, this);
	}

	public void loadTalentUsers() {
		// The request is started before the connectivity check, and its outcome arrives through
		// onTalentUsersLoaded.
		FocusTalentManager.getInstance().loadTalentUsers();
		loadingView.show();

		if (!NetworkUtils.isNetworkConnected()) {
			MessageToast.showResource(this, R.string.net_is_invalid_tip);
			if (loadingView != null) {
				loadingView.hide();
				noDataView.showLoadFailed();
			}
		} else {
			// The adapter is only attached when a network is present; offline, the load-failed
			// view is shown instead and tapping it retries via onClick.
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recommend_menu, menu);
		doneMenuItem = menu.getItem(0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_recommend_done:
			// Collects the users whose isCheck is set; for example, 5 users with 2 checked gives a
			// list of 2. If none are checked, watchFocusUsers is skipped, but the display config
			// is still fetched.
			ArrayList<FocusUser> list = new ArrayList<>();
			for (FocusUser user : users) {
				if (user.isCheck) {
					list.add(user);
				}
			}
			if (list != null && list.size() > 0) {
				FocusTalentManager.getInstance().watchFocusUsers(list);
			}
			AppConfig.fetchAppDisplayConf(new RecommendToMainCallback(this));
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_no_data_img:
			// Retry path from the failure view, which repeats the whole load including the
			// connectivity check.
			loadTalentUsers();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		// position indexes the same users list the adapter displays, so the toggled flag is the
		// one the row shows after the refresh.
		FocusUser user = users.get(position);
		switch (v.getId()) {
		case R.id.is_check_focus_rlayout:
			if (user.isCheck) {
				user.isCheck = false;
			} else {
				user.isCheck = true;
			}
			adapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * 达人获取
	 */
	@Override
	public void onTalentUsersLoaded(boolean success, ArrayList<FocusUser> users) {
		// The spinner is hidden on both success and failure.
		if (loadingView != null) {
			loadingView.hide();
		}
		if (success) {
			noDataView.hide();
			// this.users is the adapter's list; the parameter of the same name holds the freshly
			// loaded users and is copied in.
			this.users.clear();
			this.users.addAll(users);
			adapter.notifyDataSetChanged();
		} else {
			noDataView.showLoadFailed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in onCreate so the manager stops calling back into a destroyed
		// activity.
		FocusTalentManager.getInstance().removeListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
