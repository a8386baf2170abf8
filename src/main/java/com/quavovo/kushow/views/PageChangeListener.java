/*
 * Declares no members of its own; implementers supply ViewPager's page-change callbacks.
 */
package com.quavovo.kushow.views;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
