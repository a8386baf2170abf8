/*
 * Base for ListView adapters that add a load-more footer after the data rows. getCount returns 0
 * for a null or empty list; otherwise it counts the items, any extras, and one footer row while
 * the footer is visible. The footer uses view type -100 at position items.size(), and every other
 * position is passed to getContentView by subclasses. Binding the footer while more data is
 * expected posts a LoadMoreRunnable, which after one second calls the listener's onActionDone.
 * setItems must be called before getItemViewType is used, because getItemViewType reads
 * items.size().
 */
package com.quavovo.kushow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.callback2.ActionListener;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseAdapter {
    
    ActionListener listener;
    private List<T> items;
    private boolean loadMoreVisible = true;
    private boolean hasMore = true;

    @Override
    public final int getCount() {
        // An empty list shows nothing at all, not even the footer.
        if (items == null || items.isEmpty()) return 0;

        // For example, 10 items with no extras and the footer visible give a count of 11.
        int count = items.size() + getExtraCount();
        if (loadMoreVisible) {
            count++;
        }

        return count;
    }

    @Override
    public final T getItem(int position) {
        // Only positions below items.size() are valid; the footer position has no item.
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            // load-more footer
            case -100:
                AdapterFooterViewHolder footerViewHolder;
                // A reused footer view already carries its holder in the tag, so only new views
                // are inflated and tagged.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_load_more, parent, false);
                    footerViewHolder = new AdapterFooterViewHolder();
                    footerViewHolder.footerText = (TextView) convertView.findViewById(R.id.footer_load_more_tip);
                    convertView.setTag(footerViewHolder);
                    convertView.setFocusable(true);
                } else {
                    footerViewHolder = (AdapterFooterViewHolder) convertView.getTag();
                }

                bindFooter(footerViewHolder);
                break;
            default:
                convertView = getContentView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    protected abstract View getContentView(int position, View convertView, ViewGroup viewGroup);

    @Override
    public final int getItemViewType(int position) {
        // The footer sits directly after the last item, for example at position 10 with 10 items.
        if (loadMoreVisible && position == items.size()) {
            return -100;
        }
        return getCustomViewType(position);
    }

    protected int getExtraCount() {
        return 0;
    }

    protected int getCustomViewType(int position) {
        // Default content type for subclasses that have only one kind of row.
        return -101;
    }

    public void bindFooter(AdapterFooterViewHolder holder) {
        if (hasMore) {
            holder.footerText.setText(R.string.load_more);
            // Every bind while hasMore is true posts another callback, each firing one second
            // later.
            holder.footerText.postDelayed(new LoadMoreRunnable(this), 1000L);
        } else {
            holder.footerText.setText(R.string.load_no_more);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected void setItems(List<T> items) {
        this.items = items;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Hiding the footer removes its row from getCount and stops position items.size() from being
     * treated as the footer.
     */
    public void setLoadMoreHidden(boolean hidden) {
        this.loadMoreVisible = !hidden;
    }

    public static class AdapterFooterViewHolder {
        TextView footerText;
    }
}
