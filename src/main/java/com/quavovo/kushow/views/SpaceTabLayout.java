/*
 * A tab strip: a white 46 dp row of equal-width tab items, a thin gray line under it, and a green
 * indicator laid over that line. setAdapter stores a TabAdapter and reloadTabs rebuilds one
 * TabItemView per adapter position, clamps currentItem to the new count and posts a
 * SpaceTabSelectRunnable. setCurrentItem marks one tab selected and resizes and moves the
 * indicator under it, which needs the row to be laid out. Clicks on tabs go to a shared
 * SpaceTabClickListener built with this layout; setTabCount shows a formatted badge on a tab.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;
import com.quavovo.kushow.util.NumberFormatUtil;

public class SpaceTabLayout extends RelativeLayout {
    /**
     * Used in place of a null adapter title.
     */
    private static final CharSequence emptyText = "";
    private final LinearLayout tabContainer;
    private ImageView indicator;
    private TabAdapter adapter;
    /**
     * Index of the selected tab, left package-visible.
     */
    int currentItem;
    /**
     * One listener instance is shared by every tab.
     */
    private final View.OnClickListener tabClickHandler = new SpaceTabClickListener(this);
    OnTabClickListener tabClickListener;

    public SpaceTabLayout(Context context) {
        this(context, null);
    }

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int tabLayoutHeight = DisplayUtil.dpToPx(getContext(), 46);
        tabContainer = new LinearLayout(context);
        tabContainer.setDividerDrawable(getResources().getDrawable(R.drawable.bg_mid_divider));
        tabContainer.setId(R.id.tab_layout_id);
        tabContainer.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT
                , tabLayoutHeight);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        addView(tabContainer, layoutParams);

        View lineView = new View(context);
        lineView.setBackgroundColor(0xffdbdbdb);
        lineView.setId(R.id.tab_layout_line_id);

        // Line thickness in pixels from the _1px dimension.
        int lineWidth = context.getResources().getDimensionPixelSize(R.dimen._1px);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineWidth);
        lineParams.addRule(BELOW, R.id.tab_layout_id);
        addView(lineView, lineParams);


        indicator = new ImageView(context);
        indicator.setBackgroundResource(R.color.green);

        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(getContext(), 2.67F));
        // Aligned to the line's bottom and added last, so it draws over the line; its width is set
        // later by moveIndicator.
        indicatorParams.addRule(ALIGN_BOTTOM, R.id.tab_layout_line_id);
        addView(indicator, indicatorParams);
    }

    //移动指示器
    private void moveIndicator(int tabIndex) {
        // Called only from setCurrentItem for a tab that exists, so the child count below is at
        // least 1.
        View view = tabContainer.getChildAt(tabIndex);
        int left = view.getLeft();
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Equal-share width, e.g. a 1080 px row with 3 tabs gives 360 px; before the row is laid
        // out getWidth is 0, so the indicator gets width 0.
        params.width = tabContainer.getWidth() / tabContainer.getChildCount();
        params.leftMargin = left;
        indicator.setLayoutParams(params);

    }

    private void addTab(int index, CharSequence title) {
        TabItemView tabItemView = new TabItemView(getContext());
        tabItemView.tabIndex = index;
        tabItemView.setFocusable(true);
        tabItemView.setOnClickListener(tabClickHandler);
        tabItemView.setTitle(title);

        // Width 0 with weight 1 gives every tab the same share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        tabContainer.addView(tabItemView, params);
    }

    public void reloadTabs() {
        tabContainer.removeAllViews();
        TabAdapter adapter = this.adapter;
        // setAdapter must have been called first, since the adapter is used without a null check.
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getTabTitle(i);
            if (title == null) {
                title = emptyText;
            }
            addTab(i, title);
        }
        // currentItem is lowered only when it is not less than count.
        if (currentItem >= count) {
            // With an empty adapter this sets currentItem to -1.
            currentItem = count - 1;
        }
        // The new tabs have no size until the next layout pass.
        requestLayout();
        post(new SpaceTabSelectRunnable(this));
    }

    public void setCurrentItem(int pos) {
        // A position outside 0..count-1 selects no tab and leaves the indicator where it was.
        this.currentItem = pos;

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = i == pos;
            child.setSelected(isSelected);
            if (isSelected) {
                moveIndicator(pos);
            }
        }
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        reloadTabs();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public void setTabCount(int index, int count) {
        ((TabItemView)tabContainer.getChildAt(index)).setBadgeCount(count);
    }

    public interface TabAdapter {
        int getCount();

        CharSequence getTabTitle(int position);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * One tab cell: a centered horizontal row holding the title and a badge.
     */
    class TabItemView extends RelativeLayout {
        private int tabIndex;
        private TextView titleView;
        private TextView badgeView;

        public TabItemView(Context context) {
            super(context);

            LinearLayout linearLayout = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(linearLayout, params);

            titleView = new TextView(getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView.setTextAppearance(getContext(), R.style.TabTextStyle);
            titleView.setGravity(Gravity.CENTER_VERTICAL);

            linearLayout.addView(titleView, linearLayoutParams);
            badgeView = new TextView(getContext());
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeView.setTextAppearance(getContext(), R.style.TabTextStyle);
            badgeView.setGravity(Gravity.CENTER_VERTICAL);
            // The badge starts as "0" and GONE; only setBadgeCount makes it visible, and nothing
            // here hides it again.
            badgeView.setText("0");
            badgeView.setId(R.id.mcountView);
            badgeView.setVisibility(GONE);
            linearLayout.addView(badgeView, badgeParams);


        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public int getTabIndex() {
            return this.tabIndex;
        }

        public void setBadgeCount(int count) {
            // Text comes from NumberFormatUtil.formatCount, and the badge is shown whatever the
            // count, including 0.
            String text = NumberFormatUtil.formatCount(count);
            badgeView.setText(text);
            badgeView.setVisibility(View.VISIBLE);
        }


    }

}
