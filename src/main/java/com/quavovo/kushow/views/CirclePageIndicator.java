/*
 * Draws one dot per adapter page of a bound ViewPager, centered in the padded area. The dot at
 * currentPage is drawn with fillPaint and the rest with pagePaint. setViewPager makes this view
 * the pager's page-change listener, and onPageSelected stores the new page and redraws. Scroll
 * callbacks are ignored, so the filled dot jumps rather than slides. Dot radius is 3 dp and the
 * space between dots 8 dp.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

/**
 * A row of dots under a ViewPager, one per page, centered, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        radius = DisplayUtil.dpToPxFloat(getContext(), 3);
        gap = DisplayUtil.dpToPxFloat(getContext(), 8);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x88ffffff);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xffffffff);
    }

    public void setColors(int pageColor, int fillColor) {
        pagePaint.setColor(pageColor);
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Binds to the pager and takes its page change callbacks; call it after the adapter is set, so
     * the dot count is right.
     */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // Takes the pager's single listener slot; on an AutoScrollViewPager this sets the
        // dispatcher's target instead.
        view.setOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        // A new layout is requested because the wrap width depends on the page count.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int count = getCount();
            // Wrap width: with 5 pages, radius 3 and gap 8 (at density 1) this is 5*6 + 4*8 = 62
            // plus padding, and the extra 1 covers the cast rounding down.
            width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // One diameter tall plus padding, with the same extra pixel for rounding.
            height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Nothing is drawn until a pager with an adapter is bound.
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Left padding plus half the spare width, then one radius in, gives the first dot's
        // center; each loop step moves one diameter plus the gap.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
            x += 2 * radius + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
