/*
 * Abstract base for gift animation views. It gives subclasses an anti-aliased Paint, a reusable
 * RectF, a Bitmap slot and a playing flag, and it measures to the exact sizes the parent offers.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description:基本抽象view,在onMeasure()方法中设置了宽高
 */
public abstract class GiftAniBasicView extends View{
	protected Bitmap bitmap;
	protected Paint paint;                            //画笔
	protected int viewWidth;                        //view的宽
	protected int viewHeight;                       //view的高
	protected RectF rect;
	protected boolean playing = false;

	public GiftAniBasicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);       //抗锯齿
		rect=new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure mode is ignored, so WRAP_CONTENT still takes the full size offered, and
		// viewWidth and viewHeight only hold values after the first measure pass.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
}
