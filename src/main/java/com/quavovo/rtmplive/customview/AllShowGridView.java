/*
 * GridView that can be resized to show every item without scrolling. updateHeight measures items
 * 0, 3, 6 and so on, treating each as the height of one row of three, and sets the summed height
 * as the layout height.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AllShowGridView extends GridView {

    private BaseAdapter adapter;

    public AllShowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllShowGridView(Context context) {
        super(context);
    }

    /**
     * Keeps the BaseAdapter in a field as well as passing it to GridView.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(this.adapter);
    }

    public void updateHeight() {
        ListAdapter listAdapter = getAdapter();
        if (null != listAdapter) {
            int height = 0;
            // Steps by 3 so each sampled item stands for one row. For 7 items it measures items 0,
            // 3 and 6, giving three rows.
            for (int i = 0; i < listAdapter.getCount(); i += 3) {
                View listItem = listAdapter.getView(i, null, this);
                // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each item reports its natural
                // size.
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }
    }
}
