/*
 * Lists one user's videos in a BaseVideoListFragment, fed by UserVideoManager callbacks registered
 * in onCreate and removed in onDestroy. startLoading asks for cached videos (type 1); that
 * callback applies them on the UI thread via ApplyVideosRunnable, which then requests network page
 * 0 (type 2). Network results replace the list on page 0 or append on later pages, and a batch
 * under 20 items marks the end. The loading flag drops overlapping page requests until
 * onUserVideos clears it.
 */
package com.quavovo.kushow.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.api.UserVideoManager;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.userspace.BaseVideoListFragment;
import com.quavovo.kushow.util.ShareManager;

import java.util.ArrayList;

public class UserWorksFragment 
				extends BaseVideoListFragment
				implements UserVideoManager.UserVideoListener{
	private int userId;
	private boolean showShareWindow = false;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		userId = args.getInt("extra_uid");
		showShareWindow = args.getBoolean("show_share_window");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserVideoManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserVideoManager.getInstance().removeListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible reloads page 0; when hidden, -100 is passed to setPlayPosition, the
		// same value given to pause on page-0 reloads.
		if(isVisibleToUser){
			loadPage(0);
		}else{
			setPlayPosition(-100);
		}
	}

	@Override
	protected void setupEmptyView() {
		recyclerView.setEnabled(false);
		if (userId != HSingApplication.getInstance().getUid()) {
			noDataView.setNoDataText(com.quavovo.kushow.R.string.no_data_works_others);
		}else {
			noDataView.setNoDataText(com.quavovo.kushow.R.string.no_data_works_2);
		}
	}

	@Override
	protected void startLoading() {
		if(this.videos != null){
			if(this.videos.isEmpty()){
				loadingView.show();
			}
		}
		loadCachedVideos();
	}

	@Override
	protected void loadCachedVideos() {
		UserVideoManager.getInstance().loadCachedVideos(1, userId);
	}

	@Override
	protected void loadPage(int page){
		// Only one request runs at a time; the page is stored so onUserVideos knows whether to
		// replace or append. onUserVideos for this user clears the flag on success and failure
		// alike.
		if(loading){
			return;
		}
		loading = true;
		this.page = page;
		UserVideoManager.getInstance().requestUserVideos(2, page, userId);
	}

	@Override
	public void onCachedVideos(boolean success, int userId, ArrayList<VideoItem> videos, int type) {
			// The manager is shared, so only type-1 cache results for this fragment's user are
			// applied.
			if(type == 1 && userId == this.userId){
				getActivity().runOnUiThread(new ApplyVideosRunnable(this ,success, videos));
			}
	}

	@Override
	public void onUserVideos(boolean success, int userId, ArrayList<VideoItem> videos, int type) {
		// Only network results (type 2) for this user are handled here.
		if(type == 2 && userId == this.userId){
			loading = false;
			refreshView.onRefreshComplete(); swipeRefresh.setRefreshing(false);
			loadingView.hide();
			if(success){
				if(videos != null && videos.size() > 0 ){
					recyclerView.setPadding(0, 0, 0, 0);
					noMore = false;
					noDataView.setVisibility(View.GONE);
					if(page == 0){
						worksAdapter.pause(-100);
						this.videos.clear();
					}
					this.videos.addAll(videos);
					// Example: a batch of 20 leaves more pages possible, while a batch of 12 sets
					// noMore and hides the load-more footer.
					if(videos.size() < 20){
						noMore = true;
					}
				}else{
					noMore = true;
					if(page==0){
						worksAdapter.pause(-100);
						this.videos.clear();
					}
				}
				worksAdapter.setHasMore(!noMore);
				worksAdapter.notifyDataSetChanged();
				
				// The share prompt is attempted on the first successful response only, since
				// shareVideo clears the flag; an empty response shares nothing.
				if (showShareWindow) {
					shareVideo(videos != null && !videos.isEmpty() ? videos.get(0) : null);
				}
				
				if(this.videos.isEmpty()){
					noDataView.showNoData();
				}
			}else{
				if(this.videos.isEmpty()){
					noDataView.showLoadFailed();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		loadPage(0);
	}
	
	/**
	 * 删除视频
	 * @param vid
	 */
	public void removeVideo(int vid) {
		// Removes only the first item with that id; if none matches, the list stays the same but
		// the adapter is still refreshed.
		for (int i = 0; i < this.videos.size(); i++) {
			VideoItem item = this.videos.get(i);
			if (item.getId() == vid) {
				this.videos.remove(i);
				break;
			}
		}
		
		worksAdapter.notifyDataSetChanged();
		if(this.videos.isEmpty()){
			noDataView.showNoData();
		}
	}
	
	//分享视频弹窗
		private void shareVideo(VideoItem videoItem) {
			// The flag is cleared whether or not a video was shared, so the prompt never repeats.
			if (videoItem != null) {
				ShareManager.startShareActivity(videoItem ,showShareWindow);
			}
			showShareWindow = false;
		}
}
