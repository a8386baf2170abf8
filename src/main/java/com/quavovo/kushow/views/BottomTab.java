/*
 * A bottom tab bar: a fixed-height row of equal-width tabs with a thin divider line along its top
 * edge. setAdapter stores a TabAdapter, and reloadTabs builds one TabItem per adapter position
 * with its title, icon, background and text appearance. reloadTabs then clamps currentItem and
 * posts a BottomTabSelectRunnable built with this bar. Every tab shares one
 * BottomTabClickListener. setCurrentItem marks only the tab at the given index as selected.
 * tabSelectedListener and currentItem are package-private fields rather than private.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;

//底部栏
public class BottomTab extends RelativeLayout {
    /**
     * reloadTabs reads this without a null check, so setAdapter must run before any direct
     * reloadTabs call.
     */
    private TabAdapter adapter;
    OnTabClickListener tabSelectedListener;
    /**
     * A single instance, built with this bar, is attached to every tab.
     */
    private final View.OnClickListener itemClickListener = new BottomTabClickListener(this);
    private final LinearLayout tabLayout;
    /**
     * Used in place of a null title from the adapter.
     */
    private final static CharSequence emptyText = "";
    /**
     * Index of the selected tab. reloadTabs clamps it to count - 1.
     */
    int currentItem;

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 53.33dp converted to pixels and truncated: for example, at a density of 3.0 it gives
        // 159.99, which becomes 159.
        int tabRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                53.33f,
                getResources().getDisplayMetrics());

        tabLayout = new LinearLayout(context);
        tabLayout.setId(R.id.tab_layout_id);
        tabLayout.setBackgroundColor(0xfff7f7f7);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabRowHeight);
        addView(tabLayout, params);
        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.bg_white_stroke);
        lineView.setId(R.id.tab_layout_line_id);
        int lineHeight = context.getResources().getDimensionPixelSize(
                R.dimen._1px);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        // The row is added first and given an id, so the line can use ALIGN_TOP against it. The
        // line is added after the row, so it is drawn over the row's top edge.
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_layout_id);
        addView(lineView, params);
    }

    private void addTab(int position, CharSequence title, int resIcon, int resBg, int appearance) {
        TabItem view = new TabItem(getContext());
        view.position = position;
        view.setFocusable(true);
        view.setOnClickListener(itemClickListener);
        view.setTitle(title);
        view.setTitleAppearance(appearance);

        // An id of 0 means no background or icon is set.
        if (resBg != 0) {
            view.setBackgroundResource(resBg);
        }
        if (resIcon != 0) {
            // The icon goes in the top slot, so it is drawn above the title text.
            view.setIcon(0, resIcon, 0, 0);
        }

        // Width 0 with weight 81: every tab has the same weight, so the tabs split the row evenly,
        // for example a quarter each for 4 tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 81);
        tabLayout.addView(view, params);
    }

    public void reloadTabs() {
        tabLayout.removeAllViews();
        final TabAdapter adapter = this.adapter;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getTitle(i);
            if (title == null) {
                title = emptyText;
            }
            addTab(i, title, adapter.getIconRes(i),
                    adapter.getBackgroundRes(i),
                    adapter.getTextAppearance(i));
        }
        // For example, currentItem 4 with 3 tabs becomes 2. With 0 tabs it becomes -1, which
        // selects no tab.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        // Posting defers the selection step to this view's message queue instead of running it
        // during the reload.
        post(new BottomTabSelectRunnable(this));
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Exactly one tab is selected when position is in range; an out-of-range index
            // deselects all tabs.
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        reloadTabs();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * The title is anchored bottom-center above an 8px margin. A 16px unread badge sits on the
     * title's top-right corner and starts invisible, so it still takes up layout space.
     */
    class TabItem extends RelativeLayout {
        private TextView titleView;
        private ImageView unreadBadge;
        /**
         * Index set by addTab and read through getPosition.
         */
        private int position;

        public TabItem(Context context) {
            super(context);
            titleView = new TextView(getContext());
            titleView.setId(R.id.tab_layout_text_id);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(
                    0,
                    0,
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen._8px));
            // The title copies the tab's state, so state-based text colors and icons follow the
            // tab's selected and pressed state.
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(titleView, params);

            unreadBadge = new ImageView(getContext());
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(
                    R.dimen._16px), getResources().getDimensionPixelSize(
                    R.dimen._16px));
            badgeParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tab_layout_text_id);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_layout_text_id);
            unreadBadge.setBackgroundResource(R.drawable.unread2);
            unreadBadge.setVisibility(View.INVISIBLE);
            addView(unreadBadge, badgeParams);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setTitleAppearance(int resid) {
            titleView.setTextAppearance(getContext(), resid);
        }

        public void setIcon(int left, int top, int right, int bottom) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabClickListener {
        void onTabSelected(int position);
    }

    /**
     * For getIconRes and getBackgroundRes, returning 0 means the tab has no icon or no background.
     */
    public interface TabAdapter {
        int getCount();

        CharSequence getTitle(int position);

        int getIconRes(int position);

        int getBackgroundRes(int position);

        int getTextAppearance(int position);
    }
}
