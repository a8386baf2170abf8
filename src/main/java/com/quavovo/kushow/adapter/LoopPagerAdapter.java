/*
 * Wraps another PagerAdapter so a pager can scroll in a loop: with more than one real page it adds
 * a copy of the last page before the first and a copy of the first after the last, and maps loop
 * positions back to real ones.
 */
package com.quavovo.kushow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends PagerAdapter {

    private PagerAdapter adapter;

    /**
     * 加入viewPager无限循环滚动的机制，传入的adapter必须是PagerAdapter实例
     * @param adapter
     */
    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        // Example: 3 real pages give 5 loop pages, and positions 0 to 4 map to real pages 2, 0, 1,
        // 2, 0; with 0 or 1 real pages no copies are added, and a null adapter gives 0.
        return adapter == null ? 0: adapter.getCount() > 1 ? adapter.getCount() + 2 : adapter.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            return adapter.instantiateItem(container, adapter.getCount() - 1); // 特殊处理第0项, 取出最后一项
        } else if (position == adapter.getCount() + 1) {
            return adapter.instantiateItem(container, 0);
        }
        return adapter.instantiateItem(container, position - 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Map the loop position to the real page the same way instantiateItem does.
        int realPosition = position == 0 ? adapter.getCount() - 1
                : position == adapter.getCount() + 1 ? 0 : position - 1;
        adapter.destroyItem(container, realPosition, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
