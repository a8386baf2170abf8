/*
 * Shows a list of users tied to one uid: type 1 shows the followed list, any other type shows the
 * fans list. Loading runs in stages driven by EventDispatcher events: requestFocusList asks
 * RelationManager for the ids, the id result (303/306) starts a FocusListTask for page 0, list
 * events (301/304) replace the rows, and info events (302/305) fill UserInfo for one 100-user
 * page. onScrolled requests later pages as the user nears them, tracked by maxLoadedPage. Follow
 * and unfollow go through RelationManager, and their result events update the matching row's flags
 * and fan count in place.
 */
package com.quavovo.kushow.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quavovo.kushow.R;
import com.quavovo.kushow.adapter.FocusUserAdapter;
import com.quavovo.kushow.callback2.RefreshListener;
import com.quavovo.kushow.callback2.ScrollListener;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.fragment.BaseListFragment;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.task.FocusListTask;
import com.quavovo.kushow.ui.activity.UserSpaceActivity;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.http.NetworkUtils;
import com.quavovo.kushow.views.ConfirmDialog;
import com.quavovo.kushow.views.LoadingTextView;
import com.quavovo.kushow.views.MessageToast;
import com.quavovo.kushow.views.NoDataView2;

import java.util.ArrayList;

public class UserFocusFragment
				extends BaseListFragment 
				implements View.OnClickListener ,FocusUserAdapter.FocusClickListener , FocusUserAdapter.FocusUserItemClickListener ,EventDispatcher.EventCallback ,RefreshListener{
	private PullToRefreshRecyclerView ptrRecyclerView;
	private RecyclerView recyclerView;
	private LoadingTextView loadingView;
	private NoDataView2 noDataView;
	private FocusUserAdapter adapter;

	/**
	 * Rows shown by the adapter; also read by ConfirmCancelListener. Created in initViews, so it
	 * is null until onActivityCreated has run.
	 */
	ArrayList<FocusUser> users;

	int type; // 1 焦点 2粉丝

	int uid;  // 用户id

	/**
	 * Highest page whose user info has been requested; reset to 0 when a new id list arrives, so
	 * each later page is requested once per list.
	 */
	private int maxLoadedPage;

	private ConfirmDialog cancelDialog;

	/**
	 * Row index of the last follow-button click that had network; ConfirmCancelListener reads it
	 * when the unfollow is confirmed.
	 */
	int selectedPosition =0 ;


	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Bundle.getInt yields 0 for a missing key, so a missing type falls into the fans branch
		// everywhere type is tested.
		this.uid = args.getInt("extra_uid");
		this.type = args.getInt("extra_type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_focus, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each list type listens for its own load and follow ids; both share 3103 and 3203.
		// Registration comes before refreshList issues the first request.
		if (type==1) {
			EventDispatcher.getInstance().register(this, new int[]{301,
							302, 3102,
							3202, 303,
							3103, 3203});
		}else {
			EventDispatcher.getInstance().register(this, new int[]{304,
							305, 3101,
							3201, 306,
							3103, 3203});
		}

		initViews();
		refreshList();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventDispatcher.getInstance().unregister(this);

		if (ptrRecyclerView!=null) {
			ptrRecyclerView = null;
		}

	}

	/**
	 * Empty override that does not call super: visibility changes trigger no loading here; loads
	 * start from onActivityCreated, onRefresh and the no-data click.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

	}

	private void initViews(){
		users = new ArrayList<>();
		adapter = new FocusUserAdapter(users);
		adapter.setItemClickListener(this);
		adapter.setFocusListener(this);


		ptrRecyclerView = (PullToRefreshRecyclerView) getView().findViewById(R.id.ptr_recyclerview);
		// Pull gestures are disabled; reloads come from onRefresh or the no-data view instead.
		ptrRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);

		recyclerView = ptrRecyclerView.getRefreshableView();
		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		recyclerView.setOnScrollListener(new ScrollListener(this));

		noDataView = (NoDataView2) getView().findViewById(R.id.nodata);
		noDataView.setVisibility(View.GONE);
		noDataView.setOnClickListener(this);

		loadingView = (LoadingTextView) getView().findViewById(R.id.loading);
		loadingView.setImageSrc(R.drawable.loading);
	}


	/**
	 * The spinner is shown only for an empty list, so existing rows stay visible while a reload
	 * runs.
	 */
	public void refreshList(){
		if (users != null) {
			if (users.isEmpty()) {
				loadingView.show();
			}
		}

		requestFocusList();
	}


	/**
	 * Requests user info for one 100-user page; the id list is passed as null here, unlike the
	 * page-0 task started when the id list arrives.
	 */
	private void loadPage(int page){
		if (type==1) {
			ExecutorManager.getInstance().executeLong(new FocusListTask(page, 1, null,uid));
		}else {
			ExecutorManager.getInstance().executeLong(new FocusListTask(page, 2, null, uid));
		}
	}

	private void requestFocusList(){
		if (type==1) {
			RelationManager.getInstance().requestFocus(uid);
		}else {
			RelationManager.getInstance().requestFans(uid);
		}
	}


	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
		// pages hold 100 users; load the next page's user info once within 30 items of its start
		if((position + 30) % 100 < 30){
			// Example: last visible position 75 gives (75+30)%100 = 5 < 30, so page = 105/100 = 1;
			// positions 70 to 99 all map to page 1, and only the first of them with maxLoadedPage
			// 0 starts the load.
			int page = (position+30) / 100;
			if (page > maxLoadedPage){
				maxLoadedPage = page;
				loadPage(maxLoadedPage);
			}
		}
	}

	@Override
	public void onEvent(EventDispatcher.ResponseEvent event) {
		// Events may arrive after the fragment is detached or the activity is finishing; they are
		// dropped then so no view is touched.
		if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		switch (event.requestId) {
			case 301:{   //关注
				// For the load events the errorCode field carries the uid the list belongs to, so
				// results for another uid's list are ignored.
				int eventUid = event.errorCode;
				if (eventUid== uid) {
					if (event.handleError()) {
						noDataView.showLoadFailed();
						return;
					}

					// A cancelled result is treated as an empty list: rows are cleared and the
					// no-data view is shown.
					if (event.cancelled) {
						noDataView.showNoData();

						users.clear();
						adapter.notifyDataSetChanged();

					}else {
						noDataView.hide();
						users.clear();
						users.addAll((ArrayList<FocusUser>) event.extraInfo);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}

			// Fans-list counterpart of 301, with the same uid check and cancelled handling.
			case 304: {
				if (event.errorCode==  uid) {
					if(event.handleError()){
						noDataView.showLoadFailed();
						return;
					}

					if (event.cancelled) {
						noDataView.showNoData();
						users.clear();
						adapter.notifyDataSetChanged();

					}else {
						noDataView.hide();
						users.clear();
						users.addAll((ArrayList<FocusUser>) event.extraInfo);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}


			case 302: {
				if (event.errorCode== uid) {
					// extraObject holds the page index and extraInfo maps user uid to UserInfo for
					// that page.
					int page = (int) event.extraObject;
					SparseArray<UserInfo> userMap = (SparseArray<UserInfo>) event.extraInfo;
					fillUserInfo(userMap, page,users, adapter);
				}
				break;
			}

			case 305:{
				if (event.errorCode== uid) {
					int page = (int) event.extraObject;
					SparseArray<UserInfo> userMap = (SparseArray<UserInfo>) event.extraInfo;
					fillUserInfo(userMap, page, users, adapter);
				}
				break;
			}

			// Id-list result for the followed list. Loading is hidden even on error. An empty list
			// shows no-data but still starts the page-0 task, and maxLoadedPage is reset so
			// scrolling starts over from page 1.
			case 303: {
				if (event.errorCode== uid) {
					loadingView.hide();
					if(event.handleError()){
						noDataView.showLoadFailed();
						return;
					}

					final ArrayList<Integer> list = (ArrayList<Integer>) event.extraInfo;
					if (list==null || list.isEmpty()) {
						noDataView.showNoData();
					}

					maxLoadedPage = 0;
					ExecutorManager.getInstance().executeLong(new FocusListTask(maxLoadedPage, 1, list, uid));
				}
				break;
			}

			// Fans counterpart of 303; the task is started with type 2.
			case 306:{
				if (event.errorCode== uid) {
					loadingView.hide();
					if(event.handleError()){
						noDataView.showLoadFailed();
						return;
					}

					final ArrayList<Integer> list = (ArrayList<Integer>) event.extraInfo;
					if (list==null || list.isEmpty()) {
						noDataView.showNoData();
					}

					maxLoadedPage = 0;
					ExecutorManager.getInstance().executeLong(new FocusListTask(maxLoadedPage, 2, list, uid));
				}
				break;
			}


			// Follow from the fans list: following someone who follows you makes the relation
			// mutual, so isEachFocus is set too. data must equal this uid; extraObject is the
			// target uid and extraInfo its new fan count. Only the first matching row changes.
			case 3101: {
				if (!event.handleError() && (Integer)event.data == uid && event.success) {
					int size = users.size();
					for (int i = 0; i < size; i ++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = true;
							user.isEachFocus =true;
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}

			// Follow from the followed list sets only isFocus; the mutual flag is left as it was.
			case 3102: {
				if (!event.handleError() && (Integer)event.data == uid && event.success) {
					int size = users.size();
					for (int i = 0; i < size; i ++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = true;
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}

			// Unfollow from the followed list clears isFocus but leaves isEachFocus unchanged.
			case 3202: {
				if (!event.handleError() && (Integer)event.data == uid && event.success) {
					int size = users.size();
					for (int i = 0; i < size; i ++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = false;
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}

			// Unfollow from the fans list clears both the follow and mutual flags.
			case 3201: {
				if (!event.handleError() && (Integer) event.data == uid && event.success) {
					int size = users.size();
					for (int i = 0; i < size; i++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = false;
							user.isEachFocus = false;
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}

			// Unlike the other relation events, this one checks neither handleError nor data
			// against uid, so it updates any list holding that user.
			case 3203: {//取消相互关注
				if (event.success) {
					int size = users.size();
					for (int i = 0; i < size; i++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = false;
							user.isEachFocus = false;
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}
			// isEachFocus is set only when RelationManager reports the user as a friend; otherwise
			// only isFocus changes.
			case 3103: {//相互关注
				if (event.success) {
					int size = users.size();
					for (int i = 0; i < size; i ++) {
						FocusUser user = users.get(i);
						if (user.mUid == (Integer) event.extraObject) {
							user.isFocus = true;
							if (RelationManager.getInstance().isFriend(user.mUid)){
								user.isEachFocus =true;
							}
							user.mUserInfo.fansNum = (Integer) event.extraInfo;
							adapter.notifyItemChanged(i);
							break;
						}
					}
				}
				break;
			}
		}
	}




	/**
	 * Page p covers indexes p*100 up to p*100+99, clamped to the list size; e.g. page 1 with 150
	 * users fills indexes 100 to 149. Rows whose uid is absent from the map keep their old info,
	 * and the i >= 0 check skips indexes from a negative page.
	 */
	private void fillUserInfo(SparseArray<UserInfo> userInfos, int page ,ArrayList<FocusUser> users,FocusUserAdapter adapter) {
		int startIndex = page * 100;
		int endIndex = startIndex + 100;
		int focusSize = users.size();

		endIndex = endIndex < focusSize ? endIndex : focusSize;

		for (int i = startIndex; i < endIndex; i ++) {
			if (i >= 0 && i < focusSize) {
				FocusUser user = users.get(i);
				UserInfo userInfo = userInfos.get(user.mUid);
				if (userInfo != null) {
					user.mUserInfo = userInfo;
					adapter.notifyItemChanged(i);
				}
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Opens the profile screen of the clicked row's user, passing its uid under the same key
		// this fragment reads.
		int muid = users.get(position).mUid;
		Intent i = new Intent(getActivity(), UserSpaceActivity.class);
		i.putExtra("extra_uid",muid);
		startActivity(i);
	}

	@Override
	public void onFocusClick(View view, int position) {
		// Without network only a toast is shown and selectedPosition is not changed. A followed
		// user gets a confirmation dialog; otherwise a follow starts with result event 3102 for
		// type 1 or 3101 for fans.
		if (!NetworkUtils.isNetworkConnected()) {
			MessageToast.showResource(getActivity() ,R.string.net_is_invalid_tip);
		}else {
			selectedPosition = position;

			FocusUser user = users.get(position);

			if (user.isFocus) {
				showCancelDialog();
			}else {
				if (type==1) {
					RelationManager.getInstance().focusAsync(user.mUid, 3102, uid);
				}else {
					RelationManager.getInstance().focusAsync(user.mUid, 3101 , uid);
				}
			}
		}


	}


	private void showCancelDialog() {
		// The dialog is built once, on first use, and reused for later unfollows.
		if (cancelDialog == null) {
			cancelDialog = createCancelDialog();
		}
		cancelDialog.show();
	}


	private ConfirmDialog createCancelDialog() {
		cancelDialog = new ConfirmDialog(getActivity());
		cancelDialog.setTextSize(17);
		cancelDialog.setTitle(R.string.cancel_focus);
		cancelDialog.setContentResource(R.string.is_cancel_focus);
		cancelDialog.setNegativeButton(getString(R.string.no),new DismissDialogListener(this));
		cancelDialog.setPositiveButton(getString(R.string.yes), new ConfirmCancelListener(this));

		return cancelDialog;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Click on the no-data view: it is hidden and the whole list is requested again.
			case R.id.layout_no_data_img: {
				noDataView.setVisibility(View.GONE);
				refreshList();
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}
}
