/*
 * Simple empty-state view holding an image and a caption from layout_no_data_view3, with setters
 * for the caption, the image and the image's visibility.
 */
package com.quavovo.kushow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

public class NoDataView3 extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;

    public NoDataView3(Context context) {
        super(context);
        initViews(context);
    }

    public NoDataView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_view3, this);
        imageView = (ImageView) findViewById(R.id.no_data_three_iv);
        textView = (TextView) findViewById(R.id.no_data_three_tv);
    }

    /**
     * id is a string resource id, resolved through the application's resources rather than this
     * view's context.
     */
    public void setText(int id){
        textView.setText(HSingApplication.getInstance().getResources().getString(id));
    }
    public void setImage(int id){
        imageView.setImageResource(id);
    }

    /**
     * true removes the image from layout with GONE; false shows it again.
     */
    public void setImageGone(boolean flag){
        if (flag) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
