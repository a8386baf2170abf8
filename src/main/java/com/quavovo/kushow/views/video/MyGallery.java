/*
 * Gallery that, after each layout, scrolls horizontally so that its first child's left edge
 * becomes the scroll origin.
 */
package com.quavovo.kushow.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		// The scroll is skipped when the gallery is empty, since there is no child to align to.
		if (count > 0) {
			View v = getChildAt(0);
			scrollTo(v.getLeft(), 0);
		}
	}
}
