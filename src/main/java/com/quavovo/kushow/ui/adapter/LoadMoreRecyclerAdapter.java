/*
 * Base for RecyclerView adapters that add a load-more footer after the headers, items and footers.
 * Subclasses supply the content view types, holders and binding; the footer uses type -100 and is
 * always the last row while it is visible. Binding the footer makes it span all columns in a
 * staggered grid, posts a RecyclerLoadMoreRunnable when more data is expected, and sizes the
 * footer so it fills the screen below the rows. Row heights reported through recordItemHeight for
 * targetPosition are added to extraHeight and the status and action bar heights; any leftover
 * screen height becomes footer height. release drops the listener and footer and clears both the
 * list and the height map.
 */
package com.quavovo.kushow.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public abstract class LoadMoreRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> items;
    ActionListener listener;
    private LoadMoreViewHolder footerHolder;

    private boolean loadMoreVisible = true;
    private boolean hasMore = true;

    /**
     * Heights keyed by index, recorded only for targetPosition and summed to find how much of the
     * screen the rows already fill.
     */
    private HashMap<Integer, Integer> itemHeights = new HashMap<>();
    /**
     * extraHeight is added to the measured height, and targetPosition picks which reports
     * recordItemHeight keeps.
     */
    private int extraHeight, targetPosition;

    /**
     * Clears the list passed to setItems, which subclasses such as HotVideoAdapter hold too;
     * afterwards getItemCount returns 0.
     */
    protected void release() {
        listener = null;
        footerHolder = null;
        if (items != null) {
            items.clear();
            items = null;
        }

        if (itemHeights != null) {
            itemHeights.clear();
            itemHeights = null;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // -100 marks the load-more footer
        if (loadMoreVisible && position == items.size() + getExtraCount()) {
            return -100;
        }
        return getContentViewType(position);
    }

    protected abstract int getContentViewType(int position);

    @Override
    public int getItemCount() {
        // An empty list shows neither the content rows nor the footer.
        if (items == null || items.isEmpty()) return 0;

        int count = items.size() + getExtraCount();
        if (loadMoreVisible) {
            count++;
        }

        return count;
    }

    public int getHeaderCount() {
        return 0;
    }

    public int getFooterCount() {
        return 0;
    }

    protected int getExtraCount() {
        return getHeaderCount() + getFooterCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -100:
                View footerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.footer_load_more, viewGroup, false);
                holder = new LoadMoreViewHolder(footerView);
                break;
            default:
                holder = createContentViewHolder(viewGroup, viewType);
                break;
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup viewGroup, int viewType);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The footer holder is kept so that later height reports can resize it without a rebind.
        if (holder instanceof LoadMoreViewHolder) {
            footerHolder = (LoadMoreViewHolder) holder;
            bindFooter(footerHolder);
            updateFooterHeight(footerHolder);
        } else {
            bindContentViewHolder(holder, i);
        }
    }

    protected abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int i);

    public void updateFooterHeight(LoadMoreViewHolder footerHolder) {
        ViewGroup.LayoutParams params = footerHolder.footerView.getLayoutParams();
        // Before any height has been recorded, the footer keeps its inflated size.
        if (itemHeights.size() == 0) return;

        int footerHeight = DisplayUtil.dpToPx(HSingApplication.getInstance(), 60.0F);
        int totalBeforeHeight = 0;
        for (Integer height : itemHeights.values()) {
            totalBeforeHeight += height;
        }
        // For example, a 1920px screen minus 60 status, 150 action bar and 1000 of rows leaves
        // 710, more than a 180px footer (60dp at 3x), so the height becomes 710 with 530 bottom
        // padding keeping the text at the top.
        int remainHeight = DisplayUtil.getScreenHeight(HSingApplication.getInstance())
                - (DisplayUtil.getStatusBarHeight(HSingApplication.getInstance())
                + DisplayUtil.getActionBarHeight(HSingApplication.getInstance())
                + totalBeforeHeight + extraHeight);
        if (remainHeight > footerHeight) {
            params.height = remainHeight;
            footerHolder.footerView.setPadding(0, 0, 0, remainHeight - footerHeight);
        } else {
            params.height = footerHeight;
            footerHolder.footerView.setPadding(0, 0, 0, 0);
        }
    }

    public void bindFooter(LoadMoreViewHolder holder) {
        ViewGroup.LayoutParams params = holder.footerView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            p.setFullSpan(true);
        }
        if (hasMore) {
            holder.loadMoreText.setText(R.string.load_more);
            // While more data is expected, each bind schedules a load request one second later
            // through the listener.
            holder.loadMoreText.postDelayed(new RecyclerLoadMoreRunnable(this), 1000L);
        } else {
            holder.loadMoreText.setText(R.string.load_no_more);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    /**
     * Changing the target drops the old heights, so the footer is sized only from the new target's
     * rows.
     */
    public void setTargetPosition(int position) {
        this.targetPosition = position;
        itemHeights.clear();
    }

    protected void recordItemHeight(int position, int index, int height){
        // Only reports for the target that are new or changed are stored, and each one resizes the
        // footer if it is bound.
        if (position == targetPosition && (!itemHeights.containsKey(index) || itemHeights.get(index) != height)) {
            itemHeights.put(index, height);
            if (footerHolder != null) {
                updateFooterHeight(footerHolder);
            }
        }
    }

    public T getItem(int position){
        return items.get(position);
    }

    /**
     * Counts only the data items, without headers, footers or the load-more row.
     */
    protected int getDataCount(){
        return items.size();
    }

    protected void setItems(List<T> items) {
        this.items = items;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreHidden(boolean hidden) {
        this.loadMoreVisible = !hidden;
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public final View footerView;
        public final TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            footerView = itemView;
            loadMoreText = (TextView) itemView.findViewById(R.id.footer_load_more_tip);
        }
    }

}
