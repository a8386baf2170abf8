// Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by any registry): a LinearLayout holding the refreshable view.
// Every caller sets Mode.DISABLED, so no pull gesture and no refresh listener are stood in.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED
    }

    private final T refreshableView;
    private Mode mode;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Called from the constructor: the subclass's fields are not set yet. */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** With pulling disabled nothing is refreshing, so there is nothing to end. */
    public final void onRefreshComplete() {
    }
}
