/*
 * Runs on the UI thread to apply a cached video list to a UserWorksFragment: a successful,
 * non-empty result replaces the fragment's videos and hides loading, and in every case network
 * page 0 is then requested.
 */
package com.quavovo.kushow.ui.fragment;

import java.util.ArrayList;

class ApplyVideosRunnable implements Runnable {
	final UserWorksFragment owner;
	final boolean hasData;
	final ArrayList videos;

	ApplyVideosRunnable(UserWorksFragment owner, boolean hasData, ArrayList videos) {
		this.owner = owner;
		this.hasData = hasData;
		this.videos = videos;
	}

	@Override
	public void run() {
		if (hasData && videos != null && videos.size() > 0 ) {
			owner.recyclerView.setPadding(0, 0,0,0);
			owner.loadingView.hide();
			owner.videos.clear();
			owner.videos.addAll(videos);
			owner.worksAdapter.setHasMore(false);
			owner.worksAdapter.notifyDataSetChanged();
		}
		owner.loadPage(0);
	}
}
