/*
 * Hosts a LyricDrawer and passes it every onDraw canvas. The one-argument constructor creates the
 * drawer at once, while the XML constructor leaves it null until onFinishInflate. Each initDrawer
 * call also adds a LyricLayoutListener to the view tree.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.kushow.views.LyricDrawer;

public class LiveLyricView extends View{

    LyricDrawer drawer = null;
    public LiveLyricView(Context context) {
        super(context);
        initDrawer(context);
    }

    public LiveLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initDrawer(getContext());
    }

    public void initDrawer(Context context){
        drawer = new LyricDrawer(context);
       getViewTreeObserver().addOnGlobalLayoutListener(new LyricLayoutListener(this));
    }
    /**
     * Releases the drawer but keeps the reference, so onDraw still calls into it afterward.
     */
    public void resetDrawer(){
        if(drawer!=null){
            drawer.release();
        }
    }

    public LyricDrawer getDrawer(){
        return drawer;
    }
    //  onDraw 在主UI线程中进行
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawer!=null){
            drawer.onDraw(canvas);
        }
    }
}
