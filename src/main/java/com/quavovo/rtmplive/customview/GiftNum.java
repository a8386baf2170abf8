/*
 * Draws a number as a row of digit images taken from ShowGift.digitBitmaps, one image per
 * character. setNumText picks the bitmaps and requests layout. onMeasure sizes the view to 22 dp
 * high and to the sum of the raw bitmap widths plus 1 dp per digit. onDraw scales each digit to
 * the actual view height, keeping its aspect ratio, and lays the digits out left to right with 1
 * dp gaps.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

public class GiftNum extends View{

    private String numText;
    /**
     * Four slots, so numText may hold at most four characters.
     */
    private Bitmap[] digitBitmaps = new Bitmap[4];
    private RectF[] digitRects = new RectF[4];
    private Paint paint ;

    public GiftNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint= new Paint();
        paint.setAntiAlias(true);
    }

    public void setNumText(String s){
        numText=s;
        for(int i=0;i<s.length();i++){
            // Each character must be a decimal digit, or Integer.parseInt throws
            // NumberFormatException.
            digitBitmaps[i]=ShowGift.digitBitmaps[Integer.parseInt(""+s.charAt(i))];
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(numText!=null){
            int height=DisplayUtil.dpToPx(GiftNum.this.getContext(),22);
            int length=0;
            for(int i=0;i<numText.length();i++){
                length+=digitBitmaps[i].getWidth()+DisplayUtil.dpToPx(GiftNum.this.getContext(),1);
            }
            setMeasuredDimension(length,height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(numText==null){
            return;//还未准备好，不让绘制
        }else{
            int left=0;
            for(int i=0;i<numText.length();i++){
                // Width is scaled with integer math: a 30x40 bitmap in a 66 px tall view gets
                // 30*66/40 = 49 px.
                digitRects[i]=new RectF(left,0,digitBitmaps[i].getWidth()*getHeight()/digitBitmaps[i].getHeight()+left,getHeight());
                left = (int) (left+(digitRects[i].width()+DisplayUtil.dpToPx(GiftNum.this.getContext(),1)));
            }
            for(int i=0;i<numText.length();i++){
                canvas.drawBitmap(digitBitmaps[i],null,digitRects[i],paint);
            }
        }
    }




}
