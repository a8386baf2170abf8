/*
 * A RelativeLayout that pages through GridViews in a ViewPager and shows one indicator dot per
 * page below them. After XML inflation it finds the pager and the dot row by id and attaches a
 * PageAdapter backed by the public pages list. Callers fill pages, set pageCount, and then call
 * initPointers for a fresh start or refreshPages after the pages change. Both methods rebuild the
 * dot row and highlight the current page. onPageSelected keeps currentPosition and the highlighted
 * dot in step with the pager. The number of dots comes from pageCount, while the adapter count
 * comes from pages.size(), so the two are set separately.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 分列ViewPage
 */

public class BaseViewPage extends RelativeLayout implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
    /**
     * Backs the adapter. Each GridView is added to and removed from the ViewPager itself, so when
     * it is instantiated it must not already have another parent.
     */
    public ArrayList<GridView> pages = new ArrayList<GridView>();
    protected LinearLayout pointerLayout;
    protected ViewPager viewPager;
    protected PageAdapter pageAdapter;
    /**
     * Index of the shown page and of the highlighted dot. initPointers resets it to 0 and
     * onPageSelected updates it; refreshPages reads it but does not change it.
     */
    public int currentPosition = 0;
    /**
     * Number of dots built. It is not derived from pages, so callers must keep it equal to
     * pages.size() for the dots to match the pages.
     */
    public int pageCount = 0;

    protected int unselectedDrawable;
    /**
     * Both constructors assign these two fields: the gray dot marks the selected page and the
     * white dot marks the others.
     */
    protected int selectedDrawable;

    public BaseViewPage(Context context) {
        super(context);
        selectedDrawable =  R.drawable.ic_pot_gray;
        unselectedDrawable =  R.drawable.ic_pot_white;
    }

    public BaseViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedDrawable =  R.drawable.ic_pot_gray;
        unselectedDrawable =  R.drawable.ic_pot_white;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views must exist in the inflated layout under these ids; initPointers and
        // refreshPages use them without null checks.
        viewPager = (ViewPager) findViewById(R.id.chat_bottombar_page);
        pointerLayout = (LinearLayout) findViewById(R.id.chat_bottombar_pointer_layout);
        pageAdapter = new PageAdapter();
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * With layMode 1 the dots are 4.67dp square; any other value gives 8dp. Every dot gets a 4.5dp
     * margin on each side.
     */
    protected void initPointers(int layMode) {
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        currentPosition = 0;

        // Old dots are cleared first so that repeated calls do not pile up extra indicators.
        pointerLayout.removeAllViews();
        LinearLayout.LayoutParams pointerParams;
        for (int i = 0; i < pageCount; i++) {
            ImageView img = new ImageView(getContext());
            if (layMode == 1) {
                pointerParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 4.67f), DisplayUtil.dpToPx(getContext(), 4.67f));
            } else {
                pointerParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 8f), DisplayUtil.dpToPx(getContext(), 8f));
            }
            pointerParams.leftMargin = DisplayUtil.dpToPx(getContext(), 4.5f);
            pointerParams.rightMargin = DisplayUtil.dpToPx(getContext(), 4.5f);
            img.setLayoutParams(pointerParams);
            pointerLayout.addView(img);
        }
        updatePointers();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Setting the adapter again makes the pager rebuild from the current pages. The page is then
     * restored, clamped to the last page: for example, currentPosition 3 with 2 pages selects page
     * 1.
     */
    public void refreshPages(int layMode) {
        viewPager.setAdapter(pageAdapter);
        if (currentPosition > pageAdapter.getCount() - 1) {
            viewPager.setCurrentItem(pageAdapter.getCount() - 1);
        } else {
            viewPager.setCurrentItem(currentPosition);
        }
        // The dot row is rebuilt the same way as in initPointers, using pageCount and layMode.
        pointerLayout.removeAllViews();
        LinearLayout.LayoutParams pointerParams;
        for (int i = 0; i < pageCount; i++) {
            ImageView img = new ImageView(getContext());
            if (layMode == 1) {
                pointerParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 4.67f), DisplayUtil.dpToPx(getContext(), 4.67f));
            } else {
                pointerParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 8f), DisplayUtil.dpToPx(getContext(), 8f));
            }
            pointerParams.leftMargin = DisplayUtil.dpToPx(getContext(), 4.5f);
            pointerParams.rightMargin = DisplayUtil.dpToPx(getContext(), 4.5f);
            img.setLayoutParams(pointerParams);
            pointerLayout.addView(img);
        }
        updatePointers();
    }

    @Override
    public void onPageSelected(int arg0) {
        currentPosition = arg0;
        updatePointers();
    }

    /**
     * Only the dot whose index equals currentPosition gets the selected drawable. If
     * currentPosition is at or past the dot count, no dot is highlighted.
     */
    private void updatePointers() {
        int childCount = pointerLayout.getChildCount();
        ImageView v;
        for (int i = 0; i < childCount; i++) {
            v = (ImageView) pointerLayout.getChildAt(i);
            if (i == currentPosition) {
                v.setBackgroundResource(selectedDrawable);
            } else {
                v.setBackgroundResource(unselectedDrawable);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each page's key object is the GridView itself, so isViewFromObject is a plain identity test.
     */
    private final class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After pages has shrunk, the pager may ask to destroy a position that no longer
            // exists; in that case nothing is removed.
            if (position < pages.size()) {
                ((ViewPager) container).removeView(pages.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    }
}
