/*
 * Adds a 9.3 dp top gap above list rows whose view tag is a non-zero int, and a zero gap to all
 * other rows. The dp conversion uses the fragment's context.
 */
package com.quavovo.rtmplive.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavovo.kushow.util.DisplayUtil;

class ListItemDecoration extends RecyclerView.ItemDecoration {
    final LiveShowListFragment fragment;
    ListItemDecoration(LiveShowListFragment fragment)
    {
        this.fragment=fragment;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
         // items tagged with a non-zero value get a top gap
         if(view!=null&&view.getTag()!=null&&(int)view.getTag()!=0){
             outRect.top = DisplayUtil.dpToPx(fragment.getContext(), 9.3f);
         }else{
             outRect.top = DisplayUtil.dpToPx(fragment.getContext(), 0);
         }
    }
}
