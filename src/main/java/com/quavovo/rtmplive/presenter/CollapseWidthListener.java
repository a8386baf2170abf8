/*
 * Update listener for collapseWidth. Each frame shrinks the container by the animated offset from
 * its saved width. On the final value it hides the text and returns the container to wrap-content
 * width. The container must sit in a RelativeLayout, because its layout params are cast to
 * RelativeLayout params.
 */
package com.quavovo.rtmplive.presenter;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.util.DisplayUtil;

class CollapseWidthListener implements ValueAnimator.AnimatorUpdateListener {
    final LiveRoomAnimator owner;
    final TextView text;
    final View view;
    
    CollapseWidthListener(LiveRoomAnimator owner, TextView text, View view) {
        super();
        this.owner = owner;
        this.text = text;
        this.view = view;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int currentValue = (Integer)valueAnimator.getAnimatedValue();
        
        //当收缩动画到最后一个position时，设置文本属性为GONE，重新编辑view框的layout属性为自适应宽度
        if(currentValue == (text.getWidth()+DisplayUtil.dpToPx(owner.activity, 7.3f))){
            text.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams)view.getLayoutParams();
            param1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(param1);
        }else{
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)view.getLayoutParams();
            // Example: viewWidth 155, text 40 px and an offset of 15 px give values 0 to 55. A
            // value of 20 gives a width of 135, and 55 takes the branch above instead.
            param.width = owner.viewWidth - currentValue;
            view.setLayoutParams(param);
        }
    }
}
