/*
 * Shows one page of at most 8 gifts in a 4-column grid, using the page number to slice the shared
 * gift list. It draws light grey lines between the columns and across the middle. Item clicks go
 * to the listener given at construction, and setSelection forwards to the adapter's
 * toggleSelection.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavovo.kushow.R;
import com.quavovo.rtmplive.adapter.GiftListAdapter;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

import java.util.List;

//礼物列表显示用的GridView
public class GiftGridView extends GridView {
    private GiftListAdapter adapter;
    private int page, count;
    private Context context;
    private int columnWidth;
    private int height, width, halfHeight;
    private Paint paint;

    public GiftGridView(Context context, int page, AdapterView.OnItemClickListener listener, List<GiftDialogEveryBean> list) {
        super(context);

        adapter = null;
        this.context = context;
        this.page = page;

        // count is the size of the whole list, not of this page, and sets where the last slice
        // ends.
        this.count = list.size();

        setOnItemClickListener(listener);
        setNumColumns(4);
        setStretchMode(STRETCH_COLUMN_WIDTH);

        List<GiftDialogEveryBean> pagedList = subPage(list);
        adapter = new GiftListAdapter(pagedList, R.layout.input_gift_item2);
        setAdapter(adapter);

        paint = new Paint();
        paint.setColor(0xFFD9D9D9);
    }

    private List<GiftDialogEveryBean> subPage(List<GiftDialogEveryBean> list) {
        // Page 1 of a 10-gift list spans 8 to 10, so 2 gifts, because end is clamped to count;
        // page * 8 must not exceed count or subList throws.
        int start = page * 8, end = start + 8 < count ? start + 8 : count;
        return list.subList(start, end);
    }

    public void setSelection(int position) {
        if (adapter != null) {
            adapter.toggleSelection(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        // Quarter width and half height place the dividers in onDraw for two rows of four.
        this.columnWidth = width / 4;
        this.halfHeight = height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 1;
        for (i = 1; i < 4; i++) {
            // Three vertical lines at 1/4, 2/4 and 3/4 of the width, each running a fixed 1000 px
            // down.
            canvas.drawLine(columnWidth * i, 0, columnWidth * i + 1, 1000, paint);
        }

        // One horizontal line across the middle, between the two rows of four.
        canvas.drawLine(0, halfHeight, 2000, halfHeight + 1, paint);

    }
}
