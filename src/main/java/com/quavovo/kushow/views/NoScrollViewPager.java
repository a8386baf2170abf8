/*
 * ViewPager subclass that adds only the XML constructor and overrides nothing, so paging behaves
 * as in ViewPager.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
