/*
 * Layout that, while a visible watch view is set, lets a listener decide whether a press landing
 * above a band the height of that view, measured up from the bottom of this layout, is taken from
 * its children.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 *
 * description：在覆盖该View之下时，对点击事件进行监听
 */

public class InterceptRelativeLayout extends RelativeLayout {

    private InterceptListener watcher;

    private View watchView;

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public void setWatchView(View watchView) {
        this.watchView = watchView;
    }

    public void setWatcher(InterceptListener watcher) {
        this.watcher = watcher;
    }

    public interface InterceptListener {
        /**
         *
         * @return 是否拦截该事件
         */
        boolean intercept();
    }

    /**
     * Only ACTION_DOWN is examined; once it returns true, the rest of the gesture goes to this
     * layout's own onTouchEvent. With layout height 1000 and watch view height 300, y 600 gives
     * 100 and asks the listener, while y 800 gives -100 and falls to the default handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (watcher != null && watchView != null && watchView.getVisibility() == View.VISIBLE) {
            if (this.getHeight() - watchView.getHeight() - ev.getY() > 0) {
                return watcher.intercept();
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }

        return false;
    }
}
