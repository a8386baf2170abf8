/*
 * Swipe-to-refresh container that also adds load-more paging to its first child when that child is
 * a ListView. It records the finger's raw Y on down and move. On release, and on every list
 * scroll, it checks three things: the last item is visible, no load is running, and the finger
 * moved up by at least the touch slop. If all hold, it adds a footer, marks loading and calls the
 * OnLoadListener. The caller ends a load with setLoading(false), which removes the footer and
 * clears the recorded drag.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quavovo.kushow.R;

public class ListViewRefreshView extends SwipeRefreshLayout implements AbsListView.OnScrollListener{
	
	/**
	 * No method here changes this flag, so the loading footer is the one that gets added.
	 */
	private boolean useLoadingFooter = true;
	private OnLoadListener loadListener;
	private boolean loading = false;
	
	private View loadingFooter;
	private View noMoreFooter;
	
	private ListView listView;
	
	private int startY;
    private int endY;
    private int touchSlop;
	
	public ListViewRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// The footers are inflated once without a parent so the same views can be added and
		// removed on every load.
		loadingFooter = LayoutInflater.from(context).inflate(R.layout.footer_listview_refresh, null, false);
		noMoreFooter = LayoutInflater.from(context).inflate(R.layout.footer_listview_refresh_no_more, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The list is found lazily on the first layout, once children exist; only child 0 is
		// checked.
		if (listView == null) { 
			findListView();
		}
	}
	
	private void findListView() {
		int childCount = getChildCount();
		if(childCount > 0) {
			View childView = getChildAt(0);
			if(childView instanceof ListView) {
				listView = (ListView)childView;
				listView.setOnScrollListener(this);
				Log.d(VIEW_LOG_TAG, "### 找到listview");
			} 
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指按下时，记录按下时的Y坐标
            startY = (int) event.getRawY();
            endY = startY;
            break;

        case MotionEvent.ACTION_MOVE:
            endY = (int) event.getRawY();
            break;

        case MotionEvent.ACTION_UP:
        	if (shouldLoadMore()) {
        		triggerLoad();
        	}
            break;
		}
	    // Every event still reaches SwipeRefreshLayout, so this tracking never blocks
	    // pull-to-refresh or list scrolling.
	    return super.dispatchTouchEvent(event);
	}
	
	/**
     * 是否应该到加载更多
     */
    private boolean shouldLoadMore() {
    	// For example, with a touch slop of 24 px, a finger down at Y 800 and a last move at 760
    	// gives 40 ≥ 24. A load then fires if the last item is visible and none is running.
    	return isAtBottom() && !loading && isDraggedUp();
    }
    
    private boolean isAtBottom() {
		// ListView wraps its adapter once footers are added, so while a footer is present the
		// count includes the footer row.
		return listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
	}
    
    private boolean isDraggedUp() {
    	return startY - endY >= touchSlop;
    }
    
    /**
     * Without a listener nothing happens and the loading flag stays false.
     */
    private void triggerLoad() {
    	if (loadListener != null) {
    		setLoading(true);
    		loadListener.onLoad();
    	}
    }

    /**
     * This needs listView to have been found during layout. While loading is true, repeated
     * triggers from scroll and touch are blocked.
     */
    public void setLoading(boolean loading) {
    	this.loading = loading;
        if (loading) {
        	if (useLoadingFooter) {
        		listView.addFooterView(loadingFooter);
        	} else {
        		listView.addFooterView(noMoreFooter);
        	}
        } else {
        	if (useLoadingFooter) {
        		listView.removeFooterView(loadingFooter);
        	} else {
        		listView.removeFooterView(noMoreFooter);
        	}
            // Zeroing the drag makes isDraggedUp false until a new upward gesture, so a scroll
            // right after a load cannot fire another one.
            endY = startY = 0; // 初始所有值为0
        }
    }
	
	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll callbacks use the last gesture's recorded drag, so a drag that ends in a fling
		// reaching the bottom still triggers a load.
		if (shouldLoadMore()) {
    		triggerLoad();
    	}
	}
	
	public interface OnLoadListener {
		void onLoad();
	}
}
