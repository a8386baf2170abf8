/*
 * This row view has an avatar, a nickname, a count badge, a trailing icon and a divider line, all
 * inflated from view_itti into itself. The XML constructor only inflates. The code constructor
 * also fills each part from resource ids and a count. Each setter skips its view when the id was
 * not found in the layout.
 */
package com.quavovo.kushow.views.video.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovo.kushow.R;

public class ITTIView extends RelativeLayout {
   private View rootView;
   private ImageView avatarIv;
   private TextView nickTv;
   private TextView badgeTv;
   private ImageView nextIv;
    private View lineView;

    public ITTIView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public ITTIView(Context context,int avatar, int nickId, int badgeTvCount, int nextId) {
        super(context);
        initView(context);
        setAvatarIv(avatar);
        setNickTv(nickId);
        // A zero count uses INVISIBLE rather than GONE, so the badge keeps its space and the row
        // layout does not shift.
        if (badgeTvCount==0){
            badgeTv.setVisibility(INVISIBLE);
        }else {
            setBadgeTv(badgeTvCount);
        }
        setNextIv(nextId);
    }


    public void initView(Context context) {
        // Because the application context is used, the child views take the application's theme
        // rather than the hosting activity's.
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        // When a root is passed, inflate returns that root. So rootView is this ITTIView itself,
        // not the layout's top element.
        rootView = inflater.inflate(R.layout.view_itti, this);
        avatarIv = (ImageView) rootView.findViewById(R.id.view_itii_avatar_iv);
        nickTv = (TextView) rootView.findViewById(R.id.view_itii_nick_tv);
        badgeTv = (TextView) rootView.findViewById(R.id.view_itii_badge_tv);
        nextIv = (ImageView) rootView.findViewById(R.id.view_itii_next_iv);
        lineView=rootView.findViewById(R.id.line_view);
    }

    public void setAvatarIv(int resId) {
        if (this.avatarIv != null) {
            this.avatarIv.setImageResource(resId);
        }
    }

    public void setNickTv(int resId) {
        if (this.nickTv != null) {
            this.nickTv.setText(resId);
        }
    }

    public void setBadgeTv(int count) {
        if (this.badgeTv != null) {
            this.badgeTv.setVisibility(VISIBLE);
            // Appending "" turns the count into text. Passing the int alone would be read as a
            // string resource id.
            this.badgeTv.setText(count + "");
        }
    }

    public void setNextIv(int resId) {
        if (this.nextIv != null) {
            this.nextIv.setImageResource(resId);
        }
    }

    /**
     * Since rootView is this view, this sets the row's own id and returns the row.
     */
    public View setIdAndGetRoot(int id) {
        rootView.setId(id);
        return rootView;
    }
    public void hideLine(){
        // Unlike the setters, this has no null check, so the layout must contain line_view.
        lineView.setVisibility(GONE);
    }
}
