/*
 * Lays out a camera preview or video player as the first child so it fills this container at a
 * fixed aspect ratio, centred, with the overflow extending past the edges. onMeasure records the
 * sizes offered by the parent, and onLayout uses them to choose which axis to enlarge.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavovo.kushow.filterandrecord.camera.CameraSurfaceView;
import com.quavovo.qd.ijk.IjkVideoView;

/**
 * 实现liveshowActivity 上的RelativeLayout  的测量和布局方法
 */
public class RelativeLayout_LiveShowActivity extends RelativeLayout {
    float viewWidth;
    float viewHeight;
    float scaledHeight;
    float scaledWidth;


    boolean ready = false;

    public RelativeLayout_LiveShowActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes, not the measured size, drive the crop in onLayout.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 对于摄像头
        View view = getChildAt(0);
        // Only the first child is positioned, and only when it is one of these two view types.
        if (view instanceof CameraSurfaceView) {

            // 按3:4比例铺满，超出部分居中裁掉
            if (viewWidth / viewHeight > 0.75f) {
                // 0.75 is a 3:4 width to height ratio. A 1080x1920 view is narrower than that,
                // giving scaledWidth 1440 and cropMargin 180 added on the left and right.
                scaledHeight = viewWidth * 4 / 3;
                // Adding 0.5 before the int cast rounds the positive margin to the nearest pixel.
                int cropMargin = (int) ((scaledHeight - viewHeight) / 2 + 0.5);
                view.layout(l, t - cropMargin, r, b + cropMargin);
            } else {
                scaledWidth = viewHeight * 3 / 4;
                int cropMargin = (int) ((scaledWidth - viewWidth) / 2 + 0.5);
                view.layout(l - cropMargin, t, r + cropMargin, b);
            }

        } else if (view instanceof IjkVideoView) {

            // 播放画面按23:40比例铺满，超出部分居中裁掉
            view.layout(l, t, r, b);
            // 0.575 is 23:40. The player fills the container and its first child is cropped
            // instead. 1080x1920 gives scaledWidth 1104 and cropMargin 12.
            if (viewWidth / viewHeight > 0.575f) {
                // Example for 1080 x 1800: scaledHeight is 1878.26 and cropMargin is 39, applied
                // above and below.
                scaledHeight = viewWidth * 40 / 23;
                int cropMargin = (int) ((scaledHeight - viewHeight) / 2 + 0.5);
                ((IjkVideoView) view).getChildAt(0).layout(l, t - cropMargin, r, b + cropMargin);
            } else {
                scaledWidth = viewHeight * 23 / 40;
                int cropMargin = (int) ((scaledWidth - viewWidth) / 2 + 0.5);
                ((IjkVideoView) view).getChildAt(0).layout(l - cropMargin, t, r + cropMargin, b);
            }

        }
    }
}
