/*
 * Turns a ViewPager into a carousel driven by one main-thread Handler message, MSG_SCROLL.
 * handleMessage advances one page, or posts AutoScrollResetRunnable after the last page, and then
 * scheduleNext queues the next tick. setAdapter, attaching and a finger lift arm the timer;
 * detaching and a finger down cancel it. At init, reflection puts a DurationScroller in place of
 * ViewPager's private Scroller so the scroll duration can be scaled: AUTO_SCROLL_SCALE for timed
 * moves, 1.0 while touched. A PageChangeDispatcher sits between the pager and the outside
 * page-change listener.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every few seconds while it is attached and not touched,
 * jumping back to the first page after the last one. A tap without a drag is reported to the
 * OnPageClickListener with the current page.
 */
public class AutoScrollViewPager extends ViewPager implements Handler.Callback {

    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager pager, int position);
    }

    /**
     * Registered on the pager itself. It passes page changes on to the listener given to
     * setOnPageChangeListener; the selection is posted, so it arrives after the pager's own work.
     */
    class PageChangeDispatcher implements ViewPager.OnPageChangeListener {
        /**
         * Set by setOnPageChangeListener; while it is null, every callback is dropped.
         */
        ViewPager.OnPageChangeListener pageChangeListener;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                // Scroll and state callbacks go through at once, so only this one reaches the
                // listener on a later main-loop turn.
                post(new PageSelectRunnable(this, position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private static final int MSG_SCROLL = 1;
    /**
     * Delay between timed moves in milliseconds; four pages take about 16 s per loop, plus the
     * animations.
     */
    private static final long INTERVAL = 4000;
    /** Automatic moves run slower than a fling. */
    private static final double AUTO_SCROLL_SCALE = 3.0;

    /**
     * If the field swap in init fails, the pager keeps its own Scroller, and scale changes on this
     * one have no effect on page moves.
     */
    DurationScroller scroller;
    private final PageChangeDispatcher dispatcher = new PageChangeDispatcher();
    /**
     * Bound to the main looper with this view as callback, so each tick changes the view on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private OnPageClickListener onPageClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from ACTION_DOWN until the finger passes touchSlop on either axis.
     */
    private boolean tapping;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Registered once here; the overridden setOnPageChangeListener only changes the
        // dispatcher's target, so no outside listener can replace the dispatcher.
        super.addOnPageChangeListener(dispatcher);
        Interpolator interpolator = null;
        try {
            // Reads ViewPager's static interpolator so the new scroller eases like the stock one;
            // if reflection fails, null is passed on.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            interpolator = (Interpolator) interpolatorField.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        scroller = new DurationScroller(getContext(), interpolator);
        scroller.setDurationScale(AUTO_SCROLL_SCALE);
        try {
            // ViewPager keeps its Scroller in a private field; swapping it lets the duration scale.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        dispatcher.pageChangeListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Queues a tick for the new adapter; with zero or one page, scheduleNext only cancels.
        scheduleNext();
    }

    private void scheduleNext() {
        handler.removeMessages(MSG_SCROLL);
        // Without a window token or with fewer than two pages, the pending tick is removed and
        // none is queued, so a one-page adapter never moves.
        if (getWindowToken() != null && getAdapter() != null && getAdapter().getCount() > 1) {
            handler.sendEmptyMessageDelayed(MSG_SCROLL, INTERVAL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_SCROLL) {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // With 3 pages at item 2, next is 3, so the reset runnable is posted instead of
                // calling setCurrentItem(3).
                if (next >= adapter.getCount()) {
                    post(new AutoScrollResetRunnable(this));
                } else {
                    setCurrentItem(next, true);
                }
            }
            // Queued again after every tick, whether a move happened or not, which keeps the 4 s
            // cadence.
            scheduleNext();
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching, so no tick fires once the pager has left the window.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }

    /**
     * Touches pause the automatic moves and use the normal scroll speed; the slow speed and the
     * timer come back when the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(MSG_SCROLL);
                // Pages dragged by hand settle at normal speed.
                scroller.setDurationScale(1.0);
                downX = ev.getX();
                downY = ev.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past the slop on either axis makes the gesture a drag, so no click is
                // reported.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an ACTION_UP with a non-empty adapter reports a click; ACTION_CANCEL just
                // ends the gesture.
                if (tapping && ev.getActionMasked() == MotionEvent.ACTION_UP && onPageClickListener != null
                        && getAdapter() != null && getAdapter().getCount() > 0) {
                    onPageClickListener.onPageClick(this, getCurrentItem());
                }
                tapping = false;
                // Posted, so the slow scale is set after super.dispatchTouchEvent below has
                // handled the lift.
                post(new ScrollDurationRunnable(this, AUTO_SCROLL_SCALE));
                scheduleNext();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
