/*
 * Adapts RecyclerView scroll events to a ScrollCallback: each override runs the default behaviour,
 * then forwards the same arguments. The callback must be non-null, since both overrides call it
 * without a check.
 */
package com.quavovo.kushow.callback2;

import android.support.v7.widget.RecyclerView;

public class ScrollListener extends RecyclerView.OnScrollListener {

	/** 滑动监听 */
	private ScrollCallback listener;

	public ScrollListener(ScrollCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		listener.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		listener.onScrolled(recyclerView, dx, dy);
	}

	/** 滑动接口 */
	public interface ScrollCallback {

		public void onScrollStateChanged(RecyclerView recyclerView, int newState);

		public void onScrolled(RecyclerView recyclerView, int dx, int dy);
	}
}
