/*
 * Keeps a row of tabs in which only the child at the current position shows as selected, and each
 * tab finds its position from its index among the row's children, so tab order is child order.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

// A horizontal strip of TabViews; the selected tab is marked with setSelected.
public class TabLayout extends LinearLayout {
    int currentItem;
    OnTabClickListener tabClickListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With three tabs, position 1 selects the second and clears the other two; an out-of-range
     * position such as -1 is still stored but leaves every tab unselected.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public static class TabView extends TextView {
        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // The index is the tab's place among the strip's children.
        public int getTabIndex() {
            // Call this only while the tab is attached, since getParent() is null before that.
            return ((ViewGroup) getParent()).indexOfChild(this);
        }
    }

    public interface OnTabClickListener {
        void onTabSelected(int position);
    }
}
